/*
 * Static helpers over the book content provider. getBook passes a lookup straight to
 * BookStoreHelper. addToRecentlyAccessed finds the book list named "list_recently_accessed",
 * creating it if needed, and then removes and re-inserts the given book as a member of that list.
 */
package com.talmetix.biblosReader.inkbook.reader.helper;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;

import com.talmetix.android.inkbook.bookshelf.shared.BookStoreHelper;
import com.talmetix.android.providers.shared.books.BookStore;
import com.talmetix.android.providers.shared.books.metadata.Book;

@SuppressWarnings("WeakerAccess")
public class MainActivityHelper {
    public MainActivityHelper() {
    }

    public static Book getBook(ContentResolver resolver, Uri uri) {
        return BookStoreHelper.getBook(resolver, uri);
    }

    public static void addToRecentlyAccessed(ContentResolver contentResolver, long id) {
        // A result of -1 means no list with this name exists yet, so one is created below with
        // both timestamps set to the current time.
        long list_id = BookStoreHelper.getBookListID(contentResolver, "list_recently_accessed");
        if (list_id == -1) {
            ContentValues values = new ContentValues(3);
            values.put("name", "list_recently_accessed");
            values.put("date_modified", System.currentTimeMillis());
            values.put("date_added", System.currentTimeMillis());
            Uri uri = contentResolver.insert(BookStore.Books.BookLists.CONTENT_URI, values);
            if (uri != null) {
                // The new list's row id is the last path segment of the returned URI. If insert
                // returns null, the id stays -1 and the member update below is skipped.
                list_id = ContentUris.parseId(uri);
            }
        }

        if (list_id != -1) {

            // remove book from recently accessed collection
            contentResolver.delete(BookStore.Books.BookLists.Members.getContentUri(list_id), "book_id equalTo ?",
                    new String[]{"" + id});

            // insert book to recently accessed collection
            ContentValues values = new ContentValues(2);
            // Each insert sets read_order to 1, whatever position the book held before.
            values.put("read_order", 1);
            values.put("book_id", id);
            contentResolver.insert(BookStore.Books.BookLists.Members.getContentUri(list_id), values);
        }
    }

}
