/*
 * Represents an author as a key/value record that BaseObject fills from a JSON object, a cursor
 * row or a parcel. Values are read back with the BookStore.Authors.AuthorColumns keys.
 * Book.getAuthors creates one Author per element of a book's stored JSON array. The
 * package-private constructor and put let code in this package fill a record one string pair at a
 * time.
 */
package com.talmetix.android.providers.shared.books.metadata;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.talmetix.android.providers.shared.books.BookStore;
import com.talmetix.android.providers.shared.metadata.BaseObject;

import org.json.JSONObject;

public class Author extends BaseObject {

    /**
     * Parcelable factory that rebuilds Author objects from a parcel through the protected
     * constructor.
     */
    public static final Parcelable.Creator<Author> CREATOR =
            new Parcelable.Creator<Author>() {
                @Override
                public Author createFromParcel(Parcel source) {

                    return new Author(source);
                }

                @Override
                public Author[] newArray(int size) {

                    return new Author[size];
                }
            };

    Author() {}

    void put(String key, String value) {
        data.put(key, value);
    }

    public Author(JSONObject object) {
        super(object);
    }

    public Author(Cursor cursor) {
        super(cursor);
    }

    protected Author(Parcel parcel) {
        super(parcel);
    }

    public String getAuthor() {
        return data.get(BookStore.Authors.AuthorColumns.AUTHOR);
    }

    public String getAuthorKey() {
        return data.get(BookStore.Authors.AuthorColumns.AUTHOR_KEY);
    }

    @Override
    public String toString() {
        // Falls back to a new empty string when the name is null or empty, so toString never
        // returns null.
        String author = getAuthor();
        if (!TextUtils.isEmpty(author)) {
            return author;
        }
        return new String();
    }
}
