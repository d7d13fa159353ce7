/*
 * Realm model for one book record: file and identity details, descriptive text fields, links to a
 * Publisher and a list of Author objects, and two bookmark fields. Every realmGet$/realmSet$ pair
 * only reads or writes its public field, giving Realm's proxy interface access to it. Field types
 * matter to RealmQueryBuilder, which parses arguments for _id and the date columns as long and for
 * exist and number_of_pages as int.
 */
package com.talmetix.biblosReader.books.content.realm.metadata;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_talmetix_biblosReader_books_content_realm_metadata_BookRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class Book extends RealmObject
        implements com_talmetix_biblosReader_books_content_realm_metadata_BookRealmProxyInterface {

    /**
     * Unique per Book. Queries such as "book._id" from Member reach it, and RealmQueryBuilder
     * parses their argument as a long.
     */
    @PrimaryKey
    public Long _id;
    public String book_key;
    /**
     * To-one link; a query can reach its fields through dotted names such as "publisher._id".
     */
    public Publisher publisher;
    /**
     * To-many link to Author rows; authors_key is a separate string field, and this class does not
     * keep the two in step.
     */
    public RealmList<Author> authors;
    public String authors_key;
    public String title;
    public String isbn;
    /**
     * Compared as long in RealmQueryBuilder, both here and through links such as
     * "book.date_added".
     */
    public Long date_added;
    public Long date_modified;
    public String path;
    public String hash;
    public String format;
    public String type;
    /**
     * Boxed Integer, so it may be null; RealmQueryBuilder compares it as int, and isNull/isNotNull
     * clauses can test for the missing value.
     */
    public Integer exist;
    public String identifier;
    public String tags;
    public String language;
    public String description;
    public String category;
    /**
     * Also compared as int by RealmQueryBuilder, directly or through a link.
     */
    public Integer number_of_pages;
    public String bookmark_location;
    /**
     * Declared Double, but a greaterThan clause in RealmQueryBuilder passes a float for it,
     * because only the listed long and int columns get other types.
     */
    public Double bookmark_page;

    /**
     * Only a managed proxy subclass gets its object context injected; a Book built with new skips
     * this step.
     */
    public Book() {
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
    public String realmGet$book_key() {
        return book_key;
    }

    @Override
    public void realmSet$book_key(String book_key) {
        this.book_key = book_key;
    }

    @Override
    public Publisher realmGet$publisher() {
        return publisher;
    }

    @Override
    public void realmSet$publisher(Publisher publisher) {
        this.publisher = publisher;
    }

    @Override
    public RealmList<Author> realmGet$authors() {
        return authors;
    }

    /**
     * Takes a raw RealmList and stores it as the authors list with no check of its element type.
     */
    @Override
    public void realmSet$authors(RealmList authors) {
        this.authors = authors;
    }

    @Override
    public String realmGet$authors_key() {
        return authors_key;
    }

    @Override
    public void realmSet$authors_key(String authors_key) {
        this.authors_key = authors_key;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }

    @Override
    public String realmGet$isbn() {
        return isbn;
    }

    @Override
    public void realmSet$isbn(String isbn) {
        this.isbn = isbn;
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
    public String realmGet$path() {
        return path;
    }

    @Override
    public void realmSet$path(String path) {
        this.path = path;
    }

    @Override
    public String realmGet$hash() {
        return hash;
    }

    @Override
    public void realmSet$hash(String hash) {
        this.hash = hash;
    }

    @Override
    public String realmGet$format() {
        return format;
    }

    @Override
    public void realmSet$format(String format) {
        this.format = format;
    }

    @Override
    public String realmGet$type() {
        return type;
    }

    @Override
    public void realmSet$type(String type) {
        this.type = type;
    }

    @Override
    public Integer realmGet$exist() {
        return exist;
    }

    @Override
    public void realmSet$exist(Integer exist) {
        this.exist = exist;
    }

    @Override
    public String realmGet$identifier() {
        return identifier;
    }

    @Override
    public void realmSet$identifier(String identifier) {
        this.identifier = identifier;
    }

    @Override
    public String realmGet$tags() {
        return tags;
    }

    @Override
    public void realmSet$tags(String tags) {
        this.tags = tags;
    }

    @Override
    public String realmGet$language() {
        return language;
    }

    @Override
    public void realmSet$language(String language) {
        this.language = language;
    }

    @Override
    public String realmGet$description() {
        return description;
    }

    @Override
    public void realmSet$description(String description) {
        this.description = description;
    }

    @Override
    public String realmGet$category() {
        return category;
    }

    @Override
    public void realmSet$category(String category) {
        this.category = category;
    }

    @Override
    public Integer realmGet$number_of_pages() {
        return number_of_pages;
    }

    @Override
    public void realmSet$number_of_pages(Integer number_of_pages) {
        this.number_of_pages = number_of_pages;
    }

    @Override
    public String realmGet$bookmark_location() {
        return bookmark_location;
    }

    @Override
    public void realmSet$bookmark_location(String bookmark_location) {
        this.bookmark_location = bookmark_location;
    }

    @Override
    public Double realmGet$bookmark_page() {
        return bookmark_page;
    }

    @Override
    public void realmSet$bookmark_page(Double bookmark_page) {
        this.bookmark_page = bookmark_page;
    }
}
