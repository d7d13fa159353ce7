/*
 * Serves BookList objects as rows with a name and two timestamps, in milliseconds. On insert a
 * missing timestamp defaults to the current time. On update, a change of name also refreshes
 * date_modified.
 */
package com.talmetix.biblosReader.books.content.realm;

import android.content.ContentValues;

import com.talmetix.biblosReader.books.content.realm.metadata.BookList;

import io.realm.Realm;

public class BookListsOpenHelper extends AbstractOpenHelper<BookList> {
    /*package*/ BookListsOpenHelper(Realm realm) {
        super(realm);
    }

    @Override
    protected void onUpdate(BookList item, ContentValues contentValues) {
        // date_modified is only touched when a name is supplied; an update without a name changes
        // nothing.
        if (contentValues.containsKey("name")) {
            item.realmSet$name(contentValues.getAsString("name"));
            if (contentValues.containsKey("date_modified")) {
                item.realmSet$date_modified(contentValues.getAsLong("date_modified"));
            } else {
                // Defaults to the current time in milliseconds when no date_modified is supplied.
                item.realmSet$date_modified(System.currentTimeMillis());
            }
        }
    }

    @Override
    protected Class<BookList> getGenericClass() {
        return BookList.class;
    }

    @Override
    protected Object getValue(BookList item, String column) {
        // Any other column name yields null in the cursor.
        if (column.equals("_id")) {
            return item.realmGet$_id();
        } else if (column.equals("name")) {
            return item.realmGet$name();
        } else if (column.equals("date_added")) {
            return item.realmGet$date_added();
        } else if (column.equals("date_modified")) {
            return item.realmGet$date_modified();
        }
        return null;
    }

    @Override
    protected void onInsert(BookList item, String s, ContentValues contentValues) {
        item.realmSet$name(contentValues.getAsString("name"));

        Long date_added = contentValues.getAsLong("date_added");
        // getAsLong returns null for a missing key, and then the current time is used.
        if (date_added == null) {
            date_added = System.currentTimeMillis();
        }
        item.realmSet$date_added(date_added);

        Long date_modified = contentValues.getAsLong("date_modified");
        if (date_modified == null) {
            date_modified = System.currentTimeMillis();
        }
        item.realmSet$date_modified(date_modified);
    }

    @Override
    public String[] getDefaultProjection() {
        return new String[]{
                "_id",
                "name",
                "date_added",
                "date_modified"
        };
    }
}
