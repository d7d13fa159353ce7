/*
 * Subclasses supply only a table name and its CREATE and DROP statements, and all of them open the
 * same SQLite file, books.db. On top of that, each gets id-based query, insert, update and delete
 * calls. An upgrade drops only this helper's table and recreates it empty, so its rows are lost.
 */
package com.talmetix.biblosReader.books.content.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

public abstract class AbstractOpenHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "books.db";

    public AbstractOpenHelper(Context context, int version) {
        super(context, DATABASE_NAME, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(onCreate());
    }

    /**
     * Data is not migrated. The old table is dropped and rebuilt from onCreate(), whatever the two
     * version numbers are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(onDrop());
        onCreate(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // Another helper may have created the shared file first, so create this table if missing.
        if (!hasTable(db)) db.execSQL(onCreate());
    }

    /**
     * A row in sqlite_master with this table name means the table exists, and an empty cursor
     * means it doesn't. The finally block closes the cursor on every path.
     */
    private boolean hasTable(SQLiteDatabase db) {
        Cursor c = db.rawQuery("SELECT 1 FROM sqlite_master WHERE type='table' AND name=?", new String[]{getTableName()});
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    /**
     * A non-null id limits rows to that _id in addition to the caller's selection, and a null id
     * queries the whole table. The cursor is returned open, and the caller must close it.
     */
    public Cursor query(String id, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(getTableName());

        if (id != null) qb.appendWhere("_id = " + id);

        SQLiteDatabase db = getReadableDatabase();

        return qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * Returns the number of rows whose _id matched, so 0 when no such row exists. update below
     * counts its rows the same way.
     */
    public int delete(String id) {
        SQLiteDatabase db = getWritableDatabase();
        return db.delete(getTableName(), "_id=?", new String[]{id});
    }

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert fails.
     */
    public long insert(ContentValues values) {
        SQLiteDatabase db = getWritableDatabase();
        return db.insert(getTableName(), "", values);
    }

    public int update(String id, ContentValues values) {
        SQLiteDatabase db = getWritableDatabase();
        return db.update(getTableName(), values, "_id=?", new String[]{id});
    }

    protected abstract String onCreate();

    protected abstract String onDrop();

    protected abstract String getTableName();
}
