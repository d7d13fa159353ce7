// Stand-in for Realm Java (io.realm): Realm is served on Maven Central, but its native library runs
// only on Android. This small replacement keeps the objects in memory (see RealmStore).
package io.realm;

/**
 * The accessors of Publisher that Realm reads and writes; the model implements them itself.
 */
public interface com_talmetix_biblosReader_books_content_realm_metadata_PublisherRealmProxyInterface {
    Long realmGet$_id();
    void realmSet$_id(Long _id);
    String realmGet$publisher();
    void realmSet$publisher(String publisher);
    String realmGet$publisher_key();
    void realmSet$publisher_key(String publisher_key);
}
