// Stand-in for Realm Java (io.realm): Realm is served on Maven Central, but its native library runs
// only on Android. This small replacement keeps the objects in memory (see RealmStore).
package io.realm;

import com.talmetix.biblosReader.books.content.realm.metadata.Author;
import com.talmetix.biblosReader.books.content.realm.metadata.Publisher;

/**
 * The accessors of Book that Realm reads and writes; the model implements them itself.
 */
public interface com_talmetix_biblosReader_books_content_realm_metadata_BookRealmProxyInterface {
    Long realmGet$_id();
    void realmSet$_id(Long _id);
    String realmGet$book_key();
    void realmSet$book_key(String book_key);
    Publisher realmGet$publisher();
    void realmSet$publisher(Publisher publisher);
    RealmList<Author> realmGet$authors();
    void realmSet$authors(RealmList<Author> authors);
    String realmGet$authors_key();
    void realmSet$authors_key(String authors_key);
    String realmGet$title();
    void realmSet$title(String title);
    String realmGet$isbn();
    void realmSet$isbn(String isbn);
    Long realmGet$date_added();
    void realmSet$date_added(Long date_added);
    Long realmGet$date_modified();
    void realmSet$date_modified(Long date_modified);
    String realmGet$path();
    void realmSet$path(String path);
    String realmGet$hash();
    void realmSet$hash(String hash);
    String realmGet$format();
    void realmSet$format(String format);
    String realmGet$type();
    void realmSet$type(String type);
    Integer realmGet$exist();
    void realmSet$exist(Integer exist);
    String realmGet$identifier();
    void realmSet$identifier(String identifier);
    String realmGet$tags();
    void realmSet$tags(String tags);
    String realmGet$language();
    void realmSet$language(String language);
    String realmGet$description();
    void realmSet$description(String description);
    String realmGet$category();
    void realmSet$category(String category);
    Integer realmGet$number_of_pages();
    void realmSet$number_of_pages(Integer number_of_pages);
    String realmGet$bookmark_location();
    void realmSet$bookmark_location(String bookmark_location);
    Double realmGet$bookmark_page();
    void realmSet$bookmark_page(Double bookmark_page);
}
