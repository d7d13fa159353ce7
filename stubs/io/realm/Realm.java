// Stand-in for Realm Java (io.realm): Realm is served on Maven Central, but its native library runs
// only on Android. This small replacement keeps the objects in memory (see RealmStore).
package io.realm;

import android.content.Context;

import java.io.File;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * One open instance on the store of a configuration. Instances on the same configuration share
 * that store, so each sees every commit at once.
 */
public class Realm {

    public interface Transaction {
        void execute(Realm realm);
    }

    private static File directory;
    private static RealmConfiguration defaultConfiguration;

    private final RealmStore store;
    private boolean closed;
    private boolean inTransaction;

    private Realm(RealmStore store) {
        this.store = store;
    }

    /** Stores are named by path in the app's files directory, as Realm's files are. */
    public static synchronized void init(Context context) {
        directory = context.getFilesDir();
    }

    static synchronized File getDirectory() {
        if (directory == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` first.");
        }
        return directory;
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static synchronized Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` and set a default configuration first.");
        }
        return new Realm(RealmStore.open(defaultConfiguration.getPath()));
    }

    RealmStore getStore() {
        checkOpen();
        return store;
    }

    /** Nothing to refresh: every instance reads the one shared store. */
    public void setAutoRefresh(boolean autoRefresh) {
        checkOpen();
    }

    public boolean isClosed() {
        return closed;
    }

    /** A transaction still open is cancelled. */
    public void close() {
        if (inTransaction) {
            cancelTransaction();
        }
        closed = true;
    }

    public void beginTransaction() {
        checkOpen();
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        store.begin();
        inTransaction = true;
    }

    public void commitTransaction() {
        checkInTransaction();
        inTransaction = false;
        store.end(true);
    }

    public void cancelTransaction() {
        checkInTransaction();
        inTransaction = false;
        store.end(false);
    }

    /** Runs the transaction and commits it; if it throws, it is cancelled and the error passed on. */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (Throwable e) {
            if (inTransaction) {
                cancelTransaction();
            }
            throw e;
        }
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    public <E extends RealmModel> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkInTransaction();
        return store.create(clazz, primaryKeyValue);
    }

    /** A detached copy: changing it changes nothing stored until it is inserted again. */
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyFromRealm(E realmObject) {
        checkOpen();
        if (!store.isManaged(realmObject)) {
            throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
        }
        return (E) RealmStore.copy(realmObject, new IdentityHashMap<>());
    }

    /** Stores each object, and the objects it links to, over the stored ones with the same primary key. */
    public void insertOrUpdate(Collection<? extends RealmModel> objects) {
        checkInTransaction();
        Map<Object, RealmModel> stored = new IdentityHashMap<>();
        for (RealmModel object : objects) {
            store.upsert(object, stored);
        }
    }

    public void delete(Class<? extends RealmModel> clazz) {
        checkInTransaction();
        store.delete(store.objects(clazz));
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed.");
        }
    }

    private void checkInTransaction() {
        checkOpen();
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }
}
