// Stand-in for Realm Java (io.realm): Realm is served on Maven Central, but its native library runs
// only on Android. This small replacement keeps the objects in memory (see RealmStore).
package io.realm;

/**
 * The accessors of BookList that Realm reads and writes; the model implements them itself.
 */
public interface com_talmetix_biblosReader_books_content_realm_metadata_BookListRealmProxyInterface {
    Long realmGet$_id();
    void realmSet$_id(Long _id);
    Long realmGet$date_added();
    void realmSet$date_added(Long date_added);
    Long realmGet$date_modified();
    void realmSet$date_modified(Long date_modified);
    String realmGet$name();
    void realmSet$name(String name);
}
