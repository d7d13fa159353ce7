// Stand-in for Realm Java (io.realm): Realm is served on Maven Central, but its native library runs
// only on Android. This small replacement keeps the objects in memory (see RealmStore).
package io.realm;

public enum Case {
    SENSITIVE,
    INSENSITIVE
}
