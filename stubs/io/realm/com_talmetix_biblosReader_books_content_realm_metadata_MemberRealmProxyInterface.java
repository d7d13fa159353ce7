// Stand-in for Realm Java (io.realm): Realm is served on Maven Central, but its native library runs
// only on Android. This small replacement keeps the objects in memory (see RealmStore).
package io.realm;

import com.talmetix.biblosReader.books.content.realm.metadata.Book;
import com.talmetix.biblosReader.books.content.realm.metadata.BookList;

/**
 * The accessors of Member that Realm reads and writes; the model implements them itself.
 */
public interface com_talmetix_biblosReader_books_content_realm_metadata_MemberRealmProxyInterface {
    Long realmGet$_id();
    void realmSet$_id(Long _id);
    Long realmGet$read_order();
    void realmSet$read_order(Long read_order);
    BookList realmGet$book_list();
    void realmSet$book_list(BookList book_list);
    Book realmGet$book();
    void realmSet$book(Book book);
}
