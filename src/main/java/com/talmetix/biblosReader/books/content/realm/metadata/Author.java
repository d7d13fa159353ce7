/*
 * Realm model for an author record, keyed by a unique _id and holding the author name and an
 * author_key string; Book links to it through its authors list. Realm reads and writes the three
 * fields through the realmGet$/realmSet$ pairs of the proxy interface, each a plain field access
 * here.
 */
package com.talmetix.biblosReader.books.content.realm.metadata;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_talmetix_biblosReader_books_content_realm_metadata_AuthorRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class Author extends RealmObject
        implements com_talmetix_biblosReader_books_content_realm_metadata_AuthorRealmProxyInterface {

    @PrimaryKey
    public Long _id;
    public String author;
    public String author_key;

    /**
     * Only a managed proxy subclass gets its object context injected; an instance built with new
     * skips this step.
     */
    public Author() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public Long realmGet$_id() {
        return _id;
    }

    @Override
    public void realmSet$_id(Long _id) {
        this._id = _id;
    }

    @Override
    public String realmGet$author() {
        return author;
    }

    @Override
    public void realmSet$author(String author) {
        this.author = author;
    }

    @Override
    public String realmGet$author_key() {
        return author_key;
    }

    @Override
    public void realmSet$author_key(String author_key) {
        this.author_key = author_key;
    }
}
