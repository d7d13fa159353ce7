/*
 * Realm model for a named list, with a unique _id and Long creation and modification times; Member
 * rows link a Book to it with a read_order. Its realmGet$/realmSet$ pairs simply read and write
 * the public fields for Realm's proxy interface.
 */
package com.talmetix.biblosReader.books.content.realm.metadata;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_talmetix_biblosReader_books_content_realm_metadata_BookListRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class BookList extends RealmObject
        implements com_talmetix_biblosReader_books_content_realm_metadata_BookListRealmProxyInterface {

    @PrimaryKey
    public Long _id;
    /**
     * Compared as long by RealmQueryBuilder, also through a link such as "book_list.date_added".
     */
    public Long date_added;
    public Long date_modified;
    public String name;

    /**
     * Context injection runs only for a managed proxy subclass, not for an instance built with
     * new.
     */
    public BookList() {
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
    public Long realmGet$date_added() {
        return date_added;
    }

    @Override
    public void realmSet$date_added(Long date_added) {
        this.date_added = date_added;
    }

    @Override
    public Long realmGet$date_modified() {
        return date_modified;
    }

    @Override
    public void realmSet$date_modified(Long date_modified) {
        this.date_modified = date_modified;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }
}
