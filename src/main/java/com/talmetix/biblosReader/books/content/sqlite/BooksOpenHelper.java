/*
 * Describes the books table in the shared books.db for AbstractOpenHelper, which creates it when
 * missing and drops and rebuilds it on upgrade.
 */
package com.talmetix.biblosReader.books.content.sqlite;

import android.content.Context;

public class BooksOpenHelper extends AbstractOpenHelper {

    public BooksOpenHelper(Context context, int version) {
        super(context, version);
    }

    @Override
    protected String onCreate() {
        // Every column apart from the _id key is TEXT, including page counts, dates, bookmark
        // positions and author_ids. SQLite therefore compares and sorts these as text, so a
        // number_of_pages of '10' sorts before '9'.
        return "CREATE TABLE " + getTableName() + " (" +
                "_id INTEGER PRIMARY KEY, " +
                "path TEXT, " +
                "category TEXT, " +
                "tags TEXT, " +
                "title TEXT, " +
                "type TEXT, " +
                "date_added TEXT, " +
                "date_modified TEXT, " +
                "description TEXT, " +
                "identifier TEXT, " +
                "publisher_id TEXT, " +
                "format TEXT, " +
                "number_of_pages TEXT, " +
                "exist TEXT, " +
                "author_ids TEXT, " +
                "language TEXT, " +
                "isbn TEXT, " +
                "book_key TEXT, " +
                "bookmark_location TEXT, " +
                "bookmark_page TEXT, " +
                "hash TEXT " +
                " )";
    }

    @Override
    protected String onDrop() {
        return "DROP TABLE IF EXISTS " + getTableName();
    }

    @Override
    protected String getTableName() {
        return "books";
    }

}
