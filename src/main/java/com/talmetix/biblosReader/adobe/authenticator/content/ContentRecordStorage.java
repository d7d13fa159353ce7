/*
 * Opens a SQLite database with one table of rows that each pair a user id with a resource id; a
 * schema version change drops that table and every row in it, then creates it again empty.
 */
package com.talmetix.biblosReader.adobe.authenticator.content;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ContentRecordStorage extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "content_records.db";
    public static final String TABLE_NAME = "records";

    public ContentRecordStorage(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE "+TABLE_NAME+" (_id INTEGER PRIMARY KEY, userId TEXT, resourceId TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading discards all stored rows, not just the schema.
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME);
        onCreate(db);
    }
}
