/*
 * Maps a content-provider style API onto one Realm model class per subclass. The calls it maps are
 * query, insert, update, delete and bulkInsert, driven by selection strings and ContentValues.
 * Subclasses supply the model class, the column-to-value mapping, the field copying for inserts
 * and updates, and the default column set. The base class builds queries through
 * RealmQueryBuilder, wraps writes in transactions and hands out primary keys. Keys come from an
 * in-memory counter that starts at the largest stored _id and is bumped under the helper's lock
 * for each created object. Query rows are copied into a MatrixCursor, so the cursor holds plain
 * values rather than live objects.
 */
package com.talmetix.biblosReader.books.content.realm;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.util.Log;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;

import java.lang.reflect.Method;

public abstract class AbstractOpenHelper<T extends RealmObject> {
    /**
     * Realm instance used for every read and write; RealmOpenHelper passes the same instance to
     * all helpers, and close sets it to null.
     */
    private Realm realm;
    /**
     * Last _id handed out; the next object gets this value plus one.
     */
    private Long primaryKey;

    /**
     * Kept private so that every helper is built with a Realm.
     */
    private AbstractOpenHelper(){}

    /*package*/ AbstractOpenHelper(Realm realm){
        this.realm = realm;
        try {
            // Seeds the counter from the largest stored _id. On an empty table Realm's max yields
            // null and longValue throws, so the counter starts at 0.
            primaryKey = Long.valueOf(realm.where(getGenericClass()).findAll().max("_id").longValue());
        } catch (NullPointerException e){
            primaryKey = 0L;
        }
    }

    /**
     * After close this returns null.
     */
    public Realm getWritableDatabase() {
        synchronized (this) {
            return realm;
        }
    }
    public synchronized void close() {
        // The null and isClosed checks make a second close, or a close after another helper closed
        // the shared Realm, do nothing.
        if (realm != null && ! realm.isClosed()) {
            realm.close();
            realm = null;
        }
    }

    public Long getKey() {
        synchronized (this) {
            return primaryKey;
        }
    }

    /**
     * Increments before returning, so with a stored maximum of 41 the next key is 42, and on an
     * empty table the first key is 1.
     */
    public Long obtaintNextKey() {
        synchronized (this) {
            primaryKey = primaryKey + 1L;
            return primaryKey;
        }
    }

    /**
     * Returns the stored value for a column name; the subclasses here return null for names they
     * don't map.
     */
    protected abstract Object getValue(T book, String column);

    public Cursor query(String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        if (selectionArgs != null) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < selectionArgs.length; i++) {
                sb.append(selectionArgs[i]);
                sb.append(":");
            }
            Log.i("AbstractOpenHelper", "selection=" +
                    selection + "  selectionArgs=" + sb.toString());
        }

        Cursor result = null;
        // The builder turns the SQL-like selection into a Realm query; its offset and limit are
        // read after build to page the rows below.
        RealmQueryBuilder<T> queryBuilder = new RealmQueryBuilder<>(getWritableDatabase().where(getGenericClass()));
        RealmResults<T> results = queryBuilder.build(selection, selectionArgs, sortOrder);

        final int numberOfResults = results.size();

        if (!results.isEmpty()) {
            // A null or empty projection means every default column of the subclass.
            if (projection == null || projection.length == 0) {
                projection = getDefaultProjection();
            }

            result = new MatrixCursor(projection);
            // One array is reused for all rows; each addRow copies its contents into the cursor.
            Object[] values = new Object[projection.length];

            int counter = 0;
            int offset = 0;
            // Skips the first getOffset() matches, then adds up to getLimit() rows. For example,
            // 10 matches with offset 2 and limit 3 give rows for matches 3, 4 and 5, and the loop
            // stops at match 6.
            for (T item : results) {
                if (counter < queryBuilder.getOffset()) {
                    ++counter;
                    continue;
                }
                if (offset < queryBuilder.getLimit()) {
                    for (int index = 0; index < projection.length; index++) {
                        values[index] = getValue(item, projection[index]);
                    }
                    ((MatrixCursor) result).addRow(values);
                    ++offset;
                    continue;
                }
                break;
            }
        }

        // Expose the total result count through the cursor extras.
        Bundle bundle = new Bundle();
        // This is the count of all matches, taken before offset and limit are applied.
        bundle.putInt("result_count", numberOfResults);

        try {
            // Looks up setExtras by reflection. Any failure is swallowed, including an invoke on a
            // null cursor when nothing matched, so the result is returned without the count.
            Method method = Class.forName("android.database.AbstractCursor").getMethod("setExtras", Bundle.class);
            method.invoke(result, bundle);
        } catch (Exception e) {}
        return result;
    }

    /**
     * The second argument is only passed on to onInsert; the return value is the key given to the
     * new object.
     */
    public long insert(String s, ContentValues contentValues) {
        getWritableDatabase().beginTransaction();
        try {
            // The counter is advanced before the insert can fail, so a cancelled insert leaves its
            // key unused.
            T item = getWritableDatabase().createObject(getGenericClass(),this.obtaintNextKey());
            onInsert(item, s, contentValues);
            getWritableDatabase().commitTransaction();
        } catch (RuntimeException e) {
            getWritableDatabase().cancelTransaction();
            throw e;
        }
        // Reads the counter after commit, which is the key just assigned by obtaintNextKey.
        return getKey();
    }

    public int delete(String where, String[] whereArgs) {
        getWritableDatabase().beginTransaction();
        RealmQueryBuilder<T> queryBuilder =
                new RealmQueryBuilder<>(getWritableDatabase().where(getGenericClass()));
        RealmResults<T> list = queryBuilder.build(where, whereArgs, null);
        // The count is taken before the loop because each onDetete removes an item from the live
        // results.
        int toReturn = list.size();
        for (T item: list) {
            onDetete(item);
        }
        getWritableDatabase().commitTransaction();
        return toReturn;
    }

    /**
     * Hook for each matched object; the default removes it from Realm, and subclasses may add side
     * effects before calling it.
     */
    protected void onDetete(T item){
        item.deleteFromRealm();
    }

    public int update(ContentValues contentValues, String s, String[] strings) {
        getWritableDatabase().beginTransaction();
        final RealmQueryBuilder<T> queryBuilder =
                new RealmQueryBuilder<>(getWritableDatabase().where(getGenericClass()));
        // Matched by selection s with arguments strings; the returned count is every match,
        // whether or not onUpdate changed anything.
        final RealmResults<T> getList = queryBuilder.build(s, strings, null);
        final int returnValue = getList.size();
        try {
            for (T item: getList) {
                onUpdate(item, contentValues);
            }
            getWritableDatabase().commitTransaction();
        } catch (RuntimeException e) {
            getWritableDatabase().cancelTransaction();
            throw e;
        }
        return returnValue;
    }
    /**
     * All rows share one transaction, so a RuntimeException from any row cancels the whole batch
     * and nothing is stored. onInsert gets a null selection here.
     */
    public int bulkInsert(ContentValues[] contentValues) {
        int returnValue = 0;
        getWritableDatabase().beginTransaction();
        try {
            for (int index = 0; index < contentValues.length; index++) {
                T item = getWritableDatabase().createObject(getGenericClass(), this.obtaintNextKey());
                onInsert(item, null, contentValues[index]);
                ++returnValue;
            }
            getWritableDatabase().commitTransaction();
        } catch (RuntimeException e) {
            getWritableDatabase().cancelTransaction();
            throw e;
        }
        return returnValue;
    }

    /**
     * Copies the supplied values onto an existing object inside the caller's transaction.
     */
    protected abstract void onUpdate(T item, ContentValues contentValues);

    /**
     * Model class used for every query, key seed and createObject call.
     */
    protected abstract Class<T> getGenericClass();

    /**
     * Fills a freshly created object, whose _id is already set, inside the caller's transaction.
     */
    protected abstract void onInsert(T item, String s, ContentValues contentValues);

    /**
     * Column set used when query gets no projection.
     */
    public abstract String[] getDefaultProjection();
}
