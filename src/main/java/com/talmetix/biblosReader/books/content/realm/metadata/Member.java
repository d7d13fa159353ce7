/*
 * Realm model for a list entry: each row links one BookList to one Book and carries a read_order
 * number. The accessor pairs read and write the public fields for Realm's proxy interface.
 */
package com.talmetix.biblosReader.books.content.realm.metadata;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_talmetix_biblosReader_books_content_realm_metadata_MemberRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class Member extends RealmObject
        implements com_talmetix_biblosReader_books_content_realm_metadata_MemberRealmProxyInterface {

    @PrimaryKey
    public Long _id;
    /**
     * Not among RealmQueryBuilder's long or int columns, so a greaterThan clause on it passes a
     * float; it can also be named in the sort string.
     */
    public Long read_order;
    /**
     * Queries on Member reach this row's key through "book_list._id", which RealmQueryBuilder
     * parses as a long.
     */
    public BookList book_list;
    public Book book;

    /**
     * Context injection runs only for a managed proxy subclass, not for an instance built with
     * new.
     */
    public Member() {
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
    public Long realmGet$read_order() {
        return read_order;
    }

    @Override
    public void realmSet$read_order(Long read_order) {
        this.read_order = read_order;
    }

    @Override
    public BookList realmGet$book_list() {
        return book_list;
    }

    @Override
    public void realmSet$book_list(BookList book_list) {
        this.book_list = book_list;
    }

    @Override
    public Book realmGet$book() {
        return book;
    }

    @Override
    public void realmSet$book(Book book) {
        this.book = book;
    }
}
