// Stand-in for Realm Java (io.realm): Realm is served on Maven Central, but its native library runs
// only on Android. This small replacement keeps the objects in memory (see RealmStore).
package io.realm.internal;

/**
 * Implemented by Realm's generated proxy subclasses. This replacement stores the model objects
 * themselves, so nothing implements it and the models' constructors skip the injection.
 */
public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
