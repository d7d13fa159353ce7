/*
 * Describes the authors table in the shared books.db: an integer _id key plus author and
 * author_key text columns, which AbstractOpenHelper creates when missing.
 */
package com.talmetix.biblosReader.books.content.sqlite;

import android.content.Context;

public class AuthorsOpenHelper extends AbstractOpenHelper {

    public AuthorsOpenHelper(Context context, int version) {
        super(context, version);
    }

    protected String onCreate() {
        return "CREATE TABLE " + getTableName() + " (" +
                "_id INTEGER PRIMARY KEY, " +
                "author TEXT, " +
                "author_key TEXT " +
                ")";
    }

    /**
     * IF EXISTS keeps an upgrade from failing when this table was never created in the file.
     */
    protected String onDrop() {
        return "DROP TABLE IF EXISTS " + getTableName();
    }

    protected String getTableName() {
        return "authors";
    }

}
