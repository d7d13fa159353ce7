/*
 * Realm model for a publisher record, keyed by a unique _id with a publisher name and a
 * publisher_key string; Book points to it through its publisher field. The realmGet$/realmSet$
 * pairs are plain field reads and writes for Realm's proxy interface.
 */
package com.talmetix.biblosReader.books.content.realm.metadata;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_talmetix_biblosReader_books_content_realm_metadata_PublisherRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class Publisher extends RealmObject
        implements com_talmetix_biblosReader_books_content_realm_metadata_PublisherRealmProxyInterface {

    @PrimaryKey
    public Long _id;
    public String publisher;
    public String publisher_key;

    /**
     * Only a managed proxy subclass gets its object context injected; an instance built with new
     * skips this step.
     */
    public Publisher() {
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
    public String realmGet$publisher() {
        return publisher;
    }

    @Override
    public void realmSet$publisher(String publisher) {
        this.publisher = publisher;
    }

    @Override
    public String realmGet$publisher_key() {
        return publisher_key;
    }

    @Override
    public void realmSet$publisher_key(String publisher_key) {
        this.publisher_key = publisher_key;
    }
}
