/*
 * Owns the SQLite database behind fulfillment downloads, with a single files table holding each
 * item's source uri, local file, progress, status, reason, workflow, details and a follow-up blob.
 * The schema is version 11, and an upgrade drops the table and recreates it, so every stored row
 * is lost when the version rises. The methods wrap query, insert, update and delete, filtering on
 * the row id when one is given.
 */
package com.talmetix.biblosReader.adobe.drm.content;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

public class FulfillmentItemOpenHelper extends SQLiteOpenHelper {
   private static final String SQL_DROP = "DROP TABLE IF EXISTS files";
   private static final String DATABASE_NAME = "fulfillment.db";
   public static final String TABLE_NAME = "files";
   private static final String SQL_CREATE = "CREATE TABLE files (_id INTEGER PRIMARY KEY"
      + ", uri TEXT"
      + ", local_filename TEXT"
      + ", local_uri TEXT"
      + ", progress REAL"
      + ", status INTEGER"
      + ", title TEXT"
      + ", reason INTEGER"
      + ", workflow INTEGER"
      + ", bookprovider_uri TEXT"
      + ", details TEXT"
      + ", follow_up BLOB"
      + " )";

   public FulfillmentItemOpenHelper( Context context ) {
      // When a stored database has a lower version, onUpgrade runs. A higher stored version
      // reaches SQLiteOpenHelper's default onDowngrade, which throws.
      super( context, DATABASE_NAME, null, 11 );
   }

   @Override
   public void onCreate( SQLiteDatabase db ) {
      db.execSQL( SQL_CREATE );
   }

   @Override
   public void onUpgrade( SQLiteDatabase db, int oldV, int newV ) {
      db.execSQL( SQL_DROP );

      onCreate( db );
   }

   public Cursor query( Long id, String[] projection, String selection, String[] selectionArgs, String sortOrder ) {
      SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
      qb.setTables( TABLE_NAME );
      // The id is a Long, so the concatenated clause holds only digits. It is ANDed with any
      // selection the caller passes.
      if ( id != null )
         qb.appendWhere( "_id = " + id );

      return qb.query( getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder );
   }

   public int delete( Long id ) {
      // A null id becomes the string "null" and matches no integer _id, so the call returns 0.
      return this.getWritableDatabase().delete( TABLE_NAME, "_id=?", new String[] {id + ""} );
   }

   public long insert( ContentValues initialValues ) {
      // Returns the new row id, or -1 when SQLiteDatabase.insert fails.
      return this.getWritableDatabase().insert( TABLE_NAME, "", initialValues );
   }

   public int update( Long id, ContentValues values ) {
      return this.getWritableDatabase().update( TABLE_NAME, values, "_id=?", new String[] {id + ""} );
   }

}
