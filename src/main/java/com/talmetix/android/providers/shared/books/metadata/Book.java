/*
 * Gives a read-only view of a book row whose values sit in the inherited data map under
 * BookStore.Books.BookColumns keys, filled from a JSON object, a cursor or a parcel. Plain getters
 * return the stored string, and numeric ones go through BaseObject's typed helpers. Authors,
 * author ids, tags and the publisher are stored as JSON text and parsed on every call, so each
 * call builds fresh objects. A parse error is printed and turns into null.
 */
package com.talmetix.android.providers.shared.books.metadata;

import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.talmetix.android.providers.shared.books.BookStore;
import com.talmetix.android.providers.shared.metadata.BaseObject;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class Book extends BaseObject {

    /**
     * Parcelable factory that rebuilds Book objects through the protected parcel constructor.
     */
    public static final Parcelable.Creator<Book> CREATOR =
            new Parcelable.Creator<Book>() {
                @Override
                public Book createFromParcel(Parcel source) {

                    return new Book(source);
                }

                @Override
                public Book[] newArray(int size) {

                    return new Book[size];
                }
            };

    /**
     * Private, so a Book can only be created from a JSON object, a cursor or a parcel.
     */
    private Book() {}

    public Book(JSONObject object) {
        super(object);
    }

    public Book(Cursor cursor) {
        super(cursor);
    }

    protected Book(Parcel parcel) {
        super(parcel);
    }

    public String getTitle() {
        return data.get(BookStore.Books.BookColumns.TITLE);
    }

    public String getPath() {
        return data.get(BookStore.Books.BookColumns.PATH);
    }

    public String getIdentifier() {
        return data.get(BookStore.Books.BookColumns.IDENTIFIER);
    }

    public String getLanguage() {
        return data.get(BookStore.Books.BookColumns.LANGUAGE);
    }

    public String getISBN() { return data.get(BookStore.Books.BookColumns.ISBN); }

    public String getBookmarkLocation() { return data.get(BookStore.Books.BookColumns.BOOKMARK_LOCATION); }

    /**
     * These getters return boxed types. exist below checks for null before unboxing, and callers
     * should do the same.
     */
    public Double getBookmarkPage() { return getDouble(BookStore.Books.BookColumns.BOOKMARK_PAGE); }

    public String getDescription() { return data.get(BookStore.Books.BookColumns.DESCRIPTION); }

    public Long getDateAdded() {
        return getLong(BookStore.Books.BookColumns.DATE_ADDED);
    }

    public Long getDateModified() {
        return getLong(BookStore.Books.BookColumns.DATE_MODIFIED);
    }

    public Long getPublisherID() { return getLong(BookStore.Books.BookColumns.PUBLISHER_ID); }

    /**
     * Parses the AUTHOR_IDS JSON array, so "[4,9]" gives {4, 9}. Null or empty text, malformed
     * JSON or a non-numeric element all yield null, never a partly filled array.
     */
    public Long[] getAuthorIDs() {

        String value = data.get(BookStore.Books.BookColumns.AUTHOR_IDS);
        if (!TextUtils.isEmpty(value)) {

            Long[] values = null;
            try {
                JSONArray jsonArray = new JSONArray(value);
                values = new Long[jsonArray.length()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = jsonArray.getLong(i);
                }
                return values;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Each element must be a JSON object and becomes an Author. A single bad element makes the
     * whole call return null.
     */
    public Author[] getAuthors() {

        String value = data.get(BookStore.Books.BookColumns.AUTHORS);
        if (!TextUtils.isEmpty(value)) {
            Author[] authors = null;
            try {
                JSONArray jsonArray = new JSONArray(value);
                authors = new Author[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    authors[i] = new Author(jsonObject);
                }
                return authors;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * The result is returned outside the try, so a parse failure still gives null because
     * publisher was never assigned.
     */
    public Publisher getPublisher() {

        String value = data.get(BookStore.Books.BookColumns.PUBLISHER);
        if (!TextUtils.isEmpty(value)) {
            Publisher publisher = null;
            try {
                JSONObject jsonObject = new JSONObject(value);
                publisher = new Publisher(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return publisher;
        }

        return null;
    }

    public String getCategory() { return data.get(BookStore.Books.BookColumns.CATEGORY); }

    /**
     * Reverses BookStore.Books.tagsFor: ["a","b"] gives {"a","b"} and "[]" gives an empty array.
     * Missing or empty text gives null.
     */
    public String[] getTags() {
        String value = data.get(BookStore.Books.BookColumns.TAGS);
        if (!TextUtils.isEmpty(value)) {
            String[] tags = null;
            try {
                JSONArray jsonArray = new JSONArray(value);
                tags = new String[jsonArray.length()];
                for (int i = 0; i < tags.length; i++) {
                    tags[i] = jsonArray.getString(i);
                }
                return tags;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public String getType() { return data.get(BookStore.Books.BookColumns.TYPE); }

    public String getFormat() { return data.get(BookStore.Books.BookColumns.FORMAT); }

    public Integer getNumberOfPages() { return getInteger(BookStore.Books.BookColumns.NUMBER_OF_PAGES); }

    /**
     * Only a stored value of exactly 1 counts as existing. Null, 0 or any other number gives
     * false.
     */
    public boolean exist() {

        Integer value = getInteger(BookStore.Books.BookColumns.EXIST);

        return value != null && value == 1 ? true : false;
    }

    /**
     * Needs a stored path, because new File(null) throws NullPointerException.
     */
    public Uri getUri() {
        return Uri.fromFile(new File(getPath()));
    }

    public String getHash() { return data.get(BookStore.Books.BookColumns.HASH); }

}
