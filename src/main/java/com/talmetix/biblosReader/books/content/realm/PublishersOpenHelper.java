/*
 * Serves Publisher objects as rows with the columns _id, publisher and publisher_key. Inserts copy
 * the two text columns; updates leave objects unchanged but still report the matched count.
 */
package com.talmetix.biblosReader.books.content.realm;

import android.content.ContentValues;

import com.talmetix.biblosReader.books.content.realm.metadata.Publisher;

import io.realm.Realm;

public class PublishersOpenHelper extends AbstractOpenHelper<Publisher> {
    public static final String TAG = PublishersOpenHelper.class.getSimpleName();

    /*package*/ PublishersOpenHelper(Realm realm) {
        super(realm);
    }

    @Override
    protected Object getValue(Publisher item, String column) {
        // Any other column name yields null in the cursor.
        if (column.equals("_id")) {
            return item.realmGet$_id();
        } else if (column.equals("publisher")) {
            return item.realmGet$publisher();
        } else if (column.equals("publisher_key")) {
            return item.realmGet$publisher_key();
        }
        return null;
    }

    @Override
    protected Class<Publisher> getGenericClass() {
        return Publisher.class;
    }

    @Override
    protected void onInsert(Publisher item, String s, ContentValues contentValues) {
        // A missing key makes getAsString return null, which is stored as is.
        item.realmSet$publisher(contentValues.getAsString("publisher"));
        item.realmSet$publisher_key(contentValues.getAsString("publisher_key"));
    }

    @Override
    protected void onUpdate(Publisher item, ContentValues contentValues) {

    }

    @Override
    public String[] getDefaultProjection() {
        return new String[]{
                "_id",
                "publisher",
                "publisher_key"
        };
    }
}
