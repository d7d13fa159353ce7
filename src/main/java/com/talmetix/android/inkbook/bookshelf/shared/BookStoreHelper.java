/*
 * Static helpers over the BookStore provider: look up books, book ids and list ids, list recently
 * read and recently changed books, and delete, move or copy a book. Delete, move and copy also act
 * on the book's annotation file, whose location AnnotationsHelper derives from the book path under
 * a storage root. Selections use the "column equalTo ?" form, and the two recent lists add LIMIT
 * to the sort order string.
 */
package com.talmetix.android.inkbook.bookshelf.shared;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.talmetix.android.providers.shared.books.BookStore;
import com.talmetix.android.providers.shared.books.metadata.Book;
import com.talmetix.android.shared.io.Files;
import com.talmetix.android.shared.util.ExternalStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BookStoreHelper
{
    public static final String TAG_FAVORITE = "favorite";

    /**
     * Name of the list getRecentlyReads looks up through getBookListID.
     */
    public static final String BOOK_LIST_RECENTLY_ACCESSED = "list_recently_accessed";

    /**
     * Null only when the resolver returns no cursor; the Book is built from the first row and the
     * cursor closed before returning.
     */
    public static Book getBook(final ContentResolver contentResolver, final Uri bookUri)
    {
        final Cursor cursor = contentResolver.query(bookUri, null, null, null, null);
        if (cursor != null)
        {
            cursor.moveToFirst();

            final Book book = new Book(cursor);
            cursor.close();

            return book;
        }

        return null;
    }

    /**
     * Unlike the Uri overload, an empty result also gives null because moveToFirst is checked.
     */
    public static Book getBook(final ContentResolver contentResolver, final String bookPath)
    {
        final Cursor cursor = contentResolver.query(BookStore.Books.CONTENT_URI, null, "path equalTo ?", new String[]{
                bookPath
        }, null);
        if (cursor != null)
        {
            final Book book = cursor.moveToFirst() ? new Book(cursor) : null;
            cursor.close();

            return book;
        }

        return null;
    }

    /**
     * Returns -1 when nothing matches; column 0 is _id, the only column requested.
     */
    public static long getBookId(final ContentResolver contentResolver, final String path)
    {
        long id = -1;

        Cursor cursor = contentResolver.query(BookStore.Books.CONTENT_URI, new String[]{"_id"}, "path equalTo ?", new String[]{
                path
        }, null);
        if (cursor != null)
        {
            if (cursor.moveToFirst())
            {
                id = cursor.getLong(0);
            }
            cursor.close();
        }

        return id;
    }

    /**
     * All columns are requested, so _id is found by name; -1 means no list of that name.
     */
    public static long getBookListID(final ContentResolver contentResolver, final String listName)
    {
        long id = -1;
        Cursor cursor = contentResolver.query(BookStore.Books.BookLists.CONTENT_URI, null, "name equalTo ?", new String[]{
                listName
        }, null);

        if ((cursor != null))
        {
            if (cursor.moveToFirst())
            {
                id = cursor.getLong(cursor.getColumnIndex("_id"));
            }
            cursor.close();
        }

        return id;
    }

    /**
     * Reads the book column of each member of the recently-accessed list whose book still exists,
     * ordered by read_order, and parses it as JSON into a Book; rows that fail to parse are
     * skipped. A missing list gives an empty list.
     */
    public static final List<Book> getRecentlyReads(final ContentResolver contentResolver, final int count)
    {
        final List<Book> result = new ArrayList<Book>();

        final long id = BookStoreHelper.getBookListID(contentResolver, BOOK_LIST_RECENTLY_ACCESSED);
        if (id != -1)
        {
            // count is appended to the sort clause, so count 5 gives "read_order LIMIT 5".
            final Cursor cursor = contentResolver.query(BookStore.Books.BookLists.Members.getContentUri(id), new String[]{
                    "book"
            }, "book.exist equalTo ?", new String[]{
                    "1"
            }, "read_order LIMIT " + count);
            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    try
                    {
                        final JSONObject json = new JSONObject(cursor.getString(0));
                        result.add(new Book(json));
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                cursor.close();
            }
        }

        return result;
    }

    public static final List<Book> getRecentlyPoked(final ContentResolver contentResolver, final String[] projection, final int count)
    {
        String where = "exist equalTo ?";

        List<String> selectionArgs = new ArrayList<String>();
        selectionArgs.add("1");

        // Leave out the most recently read book
        final List<Book> result = BookStoreHelper.getRecentlyReads(contentResolver, 1);
        // With most recent read id 42, the selection becomes "exist equalTo ? _id notEqualTo ?"
        // with args "1" and "42"; the same list is then cleared and reused for the result.
        if (!result.isEmpty())
        {
            where += " _id notEqualTo ?";
            selectionArgs.add(result.get(0).getID() + "");
            result.clear();
        }

        // Newest date_modified first, at most count rows.
        final Cursor cursor =
                contentResolver.query(BookStore.Books.CONTENT_URI, projection, where, selectionArgs.toArray(new String[selectionArgs.size()]), "date_modified DESCENDING LIMIT "
                        + count);
        if (cursor != null)
        {
            while (cursor.moveToNext())
            {
                result.add(new Book(cursor));
            }

            cursor.close();
        }


        return result;
    }

    /**
     * A null projection asks for all columns.
     */
    public static final List<Book> getRecentlyPoked(final ContentResolver contentResolver, final int count)
    {
        return BookStoreHelper.getRecentlyPoked(contentResolver, null, count);
    }

    public static void delete(final ContentResolver contentResolver, final Book book)
    {
        BookStoreHelper.delete(contentResolver, book.getID());
    }

    public static void delete(final ContentResolver contentResolver, final long id)
    {
        BookStoreHelper.delete(contentResolver, BookStore.Books.getContentUri(id));
    }

    /**
     * The Book is read before deleting because its path is needed afterwards to find the
     * annotation file; that file is removed only when exactly one row was deleted.
     */
    public static void delete(final ContentResolver contentResolver, final Uri uri)
    {
        Book book = BookStoreHelper.getBook(contentResolver, uri);
        if (contentResolver.delete(uri, null, null) == 1)
        {

            File annotations = new File(BookStoreHelper.AnnotationsHelper.getAnnotationFileUri(book.getPath()).toString());

            if (annotations.exists())
            {
                annotations.delete();
            }
        }
    }

    public static void move(final ContentResolver contentResolver, final Book book, final Uri uri)
    {
        BookStoreHelper.move(contentResolver, book.getID(), uri.getPath());
    }

    public static void move(final ContentResolver contentResolver, final Book book, final String path)
    {
        BookStoreHelper.move(contentResolver, book.getID(), path);
    }

    public static void move(final ContentResolver contentResolver, final long id, final Uri uri)
    {
        BookStoreHelper.move(contentResolver, BookStore.Books.getContentUri(id), uri.getPath());
    }

    public static void move(final ContentResolver contentResolver, final long id, final String path)
    {
        BookStoreHelper.move(contentResolver, BookStore.Books.getContentUri(id), path);
    }

    /**
     * Stores the new path in the row; only if exactly one row changed is the annotation file moved
     * from the old path's location to the new path's, with true as Files.moveFile's third
     * argument, and errors are printed and ignored. The Book is fetched first so the old path is
     * still known.
     */
    public static void move(final ContentResolver contentResolver, final Uri uri, final String path)
    {
        Book book = BookStoreHelper.getBook(contentResolver, uri);

        ContentValues values = new ContentValues(1);
        values.put("path", path);
        if (contentResolver.update(uri, values, null, null) == 1)
        {
            File annotations = new File(BookStoreHelper.AnnotationsHelper.getAnnotationFileUri(book.getPath()).toString());

            if (annotations.exists())
            {
                File newAnnotations = new File(BookStoreHelper.AnnotationsHelper.getAnnotationFileUri(path).toString());

                try
                {
                    Files.moveFile(annotations, newAnnotations, true);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void copy(final ContentResolver contentResolver, final Book book, final Uri uri)
    {
        BookStoreHelper.copy(contentResolver, book.getID(), uri.getPath());
    }

    public static void copy(final ContentResolver contentResolver, final Book book, final String path)
    {
        BookStoreHelper.copy(contentResolver, book.getID(), path);
    }

    public static void copy(final ContentResolver contentResolver, final long id, final Uri uri)
    {
        BookStoreHelper.copy(contentResolver, BookStore.Books.getContentUri(id), uri.getPath());
    }

    public static void copy(final ContentResolver contentResolver, final long id, final String path)
    {
        BookStoreHelper.copy(contentResolver, BookStore.Books.getContentUri(id), path);
    }

    /**
     * Writes no provider row; it only hands the existing annotation file and the target path's
     * annotation location to Files.moveFile, with false where move passes true.
     */
    public static void copy(final ContentResolver contentResolver, final Uri uri, final String path)
    {
        Book book = BookStoreHelper.getBook(contentResolver, uri);
        File annotations = new File(BookStoreHelper.AnnotationsHelper.getAnnotationFileUri(book.getPath()).toString());

        if (annotations.exists())
        {
            File newAnnotations = new File(BookStoreHelper.AnnotationsHelper.getAnnotationFileUri(path).toString());

            try
            {
                Files.moveFile(annotations, newAnnotations, false);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }
    }

    static class AnnotationsHelper
    {
        final static String ADE_ANNOTATIONS_PATH = "Digital Editions/Annotations/";

        /**
         * Returns "" for null or empty input, otherwise the path ending in "/", adding one when
         * missing.
         */
        private static String replacePath(final String path)
        {
            if (TextUtils.isEmpty(path))
            {
                return "";
            }

            String result = path;

            if (!result.endsWith("/"))
            {
                result += "/";
            }

            return result;
        }

        /**
         * Takes the first storage location whose path starts bookPath (map order decides when
         * several do), splits the rest into directory and file name, and rebuilds it below the
         * root's "Digital Editions/Annotations/" with ".annot" appended. E.g. root "/sdcard" and
         * "/sdcard/Books/a.epub" give "/sdcard/Digital Editions/Annotations/Books/a.epub.annot",
         * while "/sdcard/a.epub" gives "/sdcard/Digital Editions/Annotations/a.epub.annot".
         */
        public static Uri getAnnotationFileUri(final String bookPath)
        {
            String rootPath = null;
            Map<String, File> map = ExternalStorage.getAllStorageLocations();
            for (Map.Entry<String, File> entry : map.entrySet())
            {
                if (bookPath.startsWith(entry.getValue().getPath()))
                {
                    rootPath = entry.getValue().getPath();
                    break;
                }
            }

            // With no matching root this gives "", so the whole book path is treated as relative.
            rootPath = replacePath(rootPath);

            final String bookName = new File(bookPath).getName();
            final String DSP = bookPath.substring(rootPath.length());

            // Cuts DSP just before the last occurrence of the file name, leaving its directory
            // part; for a book at the root this is "" and stays "".
            String dsp = DSP.substring(0, DSP.lastIndexOf(bookName));
            dsp = replacePath(dsp);

            StringBuilder result = new StringBuilder();
            result.append(rootPath).append(ADE_ANNOTATIONS_PATH).append(dsp).append(bookName).append(".annot");

            // The result has no scheme, so callers use its toString directly as a file path.
            return Uri.parse(result.toString());
        }
    }
}
