/*
 * Serves Author objects as rows with the columns _id, author and author_key. Inserts copy the two
 * text columns; updates leave objects unchanged but still report the matched count.
 */
package com.talmetix.biblosReader.books.content.realm;

import android.content.ContentValues;

import com.talmetix.biblosReader.books.content.realm.metadata.Author;

import io.realm.Realm;

public class AuthorsOpenHelper extends AbstractOpenHelper<Author> {
    public static final String TAG = AuthorsOpenHelper.class.getSimpleName();

    /*package*/ AuthorsOpenHelper(Realm realm) {
        super(realm);
    }

    @Override
    protected Object getValue(Author item, String column) {
        // Any other column name yields null in the cursor.
        if (column.equals("_id")) {
            return item.realmGet$_id();
        } else if (column.equals("author")) {
            return item.realmGet$author();
        } else if (column.equals("author_key")) {
            return item.realmGet$author_key();
        }
        return null;
    }

    @Override
    protected Class<Author> getGenericClass() {
        return Author.class;
    }

    @Override
    protected void onInsert(Author item, String s, ContentValues contentValues) {
        // A missing key makes getAsString return null, which is stored as is.
        item.realmSet$author(contentValues.getAsString("author"));
        item.realmSet$author_key(contentValues.getAsString("author_key"));
    }

    @Override
    protected void onUpdate(Author item, ContentValues contentValues) {

    }

    @Override
    public String[] getDefaultProjection() {
        return new String[]{
                "_id",
                "author",
                "author_key"
        };
    }
}
