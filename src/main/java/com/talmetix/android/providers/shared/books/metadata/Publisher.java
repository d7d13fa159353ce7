/*
 * Represents a publisher as a key/value record that BaseObject fills from a JSON object, a cursor
 * row or a parcel. Values are read back with the BookStore.Publishers.PublisherColumns keys.
 * Book.getPublisher builds one from the JSON object stored in a book's publisher column.
 */
package com.talmetix.android.providers.shared.books.metadata;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.talmetix.android.providers.shared.books.BookStore;
import com.talmetix.android.providers.shared.metadata.BaseObject;

import org.json.JSONObject;

public class Publisher extends BaseObject {

    /**
     * Parcelable factory that rebuilds Publisher objects through the protected parcel constructor.
     */
    public static final Parcelable.Creator<Publisher> CREATOR =
        new Parcelable.Creator<Publisher>() {
            @Override
            public Publisher createFromParcel(Parcel source) {
                return new Publisher(source);
            }

            @Override
            public Publisher[] newArray(int size) {
                return new Publisher[size];
            }
        };

    /**
     * Package-private, so only code in this package can create an empty record and then fill it
     * through put.
     */
    Publisher() {}

    /**
     * Stores one string pair in the inherited data map, under a PublisherColumns key if the
     * getters are to find it.
     */
    void put(String key, String value) {
        data.put(key, value);
    }

    public Publisher(JSONObject object) {
        super(object);
    }

    public Publisher(Cursor cursor) {
        super(cursor);
    }

    protected Publisher(Parcel parcel) {
        super(parcel);
    }

    public String getPublisher() {
        return data.get(BookStore.Publishers.PublisherColumns.PUBLISHER);
    }

    public String getPublisherKey() {
        return data.get(BookStore.Publishers.PublisherColumns.PUBLISHER_KEY);
    }
}
