// Stand-in for Realm Java (io.realm): Realm is served on Maven Central, but its native library runs
// only on Android. This small replacement keeps the objects in memory (see RealmStore).
package io.realm;

import java.util.ArrayList;

/**
 * Ordered to-many link of a model. A new RealmList is unmanaged; the lists of stored objects are
 * the stored links.
 */
public class RealmList<E> extends ArrayList<E> {

    public E first() {
        return get(0);
    }
}
