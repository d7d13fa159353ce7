/*
 * Describes the book_author table in the shared books.db, which holds book_id and author_id
 * integer pairs under its own _id key, for AbstractOpenHelper to run.
 */
package com.talmetix.biblosReader.books.content.sqlite;

import android.content.Context;

public class BookAuthorOpenHelper extends AbstractOpenHelper {

    public BookAuthorOpenHelper(Context context, int version) {
        super(context, version);
    }

    protected String onCreate() {
        return "CREATE TABLE " + getTableName() + " (" +
                "_id INTEGER PRIMARY KEY, " +
                "book_id INTEGER, " +
                "author_id INTEGER " +
                ")";
    }

    /**
     * IF EXISTS lets an upgrade drop the table even when it was never created in this file.
     */
    protected String onDrop() {
        return "DROP TABLE IF EXISTS " + getTableName();
    }

    protected String getTableName() {
        return "book_author";
    }

}
