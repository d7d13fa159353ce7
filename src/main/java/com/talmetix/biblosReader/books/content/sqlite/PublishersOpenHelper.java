/*
 * Describes the publishers table in the shared books.db: an integer _id key plus publisher and
 * publisher_key text columns, for AbstractOpenHelper to create, drop and query.
 */
package com.talmetix.biblosReader.books.content.sqlite;

import android.content.Context;

public class PublishersOpenHelper extends AbstractOpenHelper {


    public PublishersOpenHelper(Context context, int version) {
        super(context, version);
    }

    @Override
    protected String onCreate() {
        return "CREATE TABLE " + getTableName() + " (" +
                "_id INTEGER PRIMARY KEY, " +
                "publisher TEXT, " +
                "publisher_key TEXT " +
                " )";
    }

    @Override
    protected String onDrop() {
        // IF EXISTS lets an upgrade drop the table even when it was never created in this file.
        return "DROP TABLE IF EXISTS " + getTableName();
    }

    @Override
    protected String getTableName() {
        return "publishers";
    }

}
