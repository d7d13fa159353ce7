// Stand-in for Realm Java (io.realm): Realm is served on Maven Central, but its native library runs
// only on Android. This small replacement keeps the objects in memory (see RealmStore).
package io.realm;

/**
 * Base of the model classes.
 */
public abstract class RealmObject implements RealmModel {

    /**
     * Removes this stored object; links to it from other objects are cleared.
     */
    public final void deleteFromRealm() {
        RealmStore.owner(this).delete(java.util.Collections.singletonList(this));
    }
}
