/*
 * Stores per-book reading options in a single SQLite table, book_options, inside reader.db.
 * onCreate builds the table, and onUpgrade drops and rebuilds it on any version change, which
 * discards every stored row. The query, delete, insert and update methods each open the database
 * on demand. Their id overloads target the _id column, and the other overloads take a raw
 * selection.
 */
package com.talmetix.biblosReader.inkbook.reader.content;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

public class BookOptionsOpenHelper extends SQLiteOpenHelper {

	public static final String		TAG						= BookOptionsOpenHelper.class.getSimpleName();

	private static final String		DATABASE_NAME			= "reader.db";
	/**
	 * Raising this value makes onUpgrade drop the table, so all saved options are lost.
	 */
	private static final int		DATABASE_VERSION		= 1;

	private static final String		TABLE_BOOK_OPTIONS		= "book_options";

	/**
	 * _id is the integer primary key. book_id has no unique constraint, so one book can have
	 * several rows.
	 */
	public static final String		COLUMN_ID				= "_id";
	public static final String		COLUMN_BOOK_ID			= "book_id";
	public static final String		COLUMN_CONTRAST			= "contrast";
	public static final String		COLUMN_SCREEN_ORIENTATION = "screen_orientation";
	public static final String		COLUMN_MARGINS			= "margins";
	public static final String		COLUMN_INTERLINES		= "interlines";
	public static final String		COLUMN_FONT_SIZE		= "font_size";
	public static final String		COLUMN_FONT_FACE		= "font_face";
	public static final String		COLUMN_PAGING_MODE		= "paging_mode";

	public BookOptionsOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_BOOK_OPTIONS + "(" +
				COLUMN_ID + " INTEGER PRIMARY KEY," +
				COLUMN_BOOK_ID + " TEXT," +
				COLUMN_CONTRAST + " TEXT," +
				COLUMN_SCREEN_ORIENTATION + " TEXT," +
				COLUMN_MARGINS + " INTEGER," +
				COLUMN_INTERLINES + " INTEGER," +
				COLUMN_FONT_SIZE + " INTEGER," +
				COLUMN_FONT_FACE + " TEXT," +
				COLUMN_PAGING_MODE + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if  (oldVersion != newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_BOOK_OPTIONS);
			onCreate(db);
		}
	}

	/**
	 * An id above zero adds "_id = id" to the query, and the query builder ANDs it with the
	 * selection; for example, id 5 with selection "book_id=?" matches only the row with _id 5
	 * whose book_id matches. An id of zero or less applies no id filter.
	 */
	public Cursor query(final long id, final String[] projection, final String selection, final String[] selectionArgs,
						final String sortOrder) {

		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables(TABLE_BOOK_OPTIONS);

		if (id > 0) {
			builder.appendWhere(COLUMN_ID + " = " + id);
		}

		return builder.query(getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
	}

	public Cursor query(final String[] projection, final String selection, final String[] selectionArgs,
						final String sortOrder) {

		// Passing -1 turns off the id filter, so only the selection applies.
		return query(-1, projection, selection, selectionArgs, sortOrder);
	}

	public int delete(final long id) {
		// The id is bound as a string argument, and the method returns the number of rows deleted,
		// which is 0 when no row has that _id.
		return getWritableDatabase().delete(TABLE_BOOK_OPTIONS, COLUMN_ID + "=?", new String[]{"" + id});
	}

	public int delete(final String selection, final String[] selectionArgs) {
		return getWritableDatabase().delete(TABLE_BOOK_OPTIONS, selection, selectionArgs);
	}

	public long insert(final ContentValues values) {
		// Returns the new row id, or -1 if the insert fails.
		return getWritableDatabase().insert(TABLE_BOOK_OPTIONS, "", values);
	}

	public int update(final long id, final ContentValues values) {
		// Returns the number of rows changed, which is 0 when no row has that _id.
		return getWritableDatabase().update(TABLE_BOOK_OPTIONS, values, COLUMN_ID + "=?", new String[]{"" + id});
	}

	public int update(final ContentValues values, final String selection, final String[] selectionArgs) {
		return getWritableDatabase().update(TABLE_BOOK_OPTIONS, values, selection, selectionArgs);
	}
}
