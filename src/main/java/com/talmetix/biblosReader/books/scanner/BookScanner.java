/*
 * Writes scan results into the books provider through one ContentProviderClient, batching the
 * writes. Prescan queries books stored under a directory and queues those whose file is gone for
 * BooksDeleter, which marks them exist 0 instead of deleting them. Each processed file is then
 * looked up by path. A known row marked missing is queued for BooksUpdater, which sets exist back
 * to 1. An unknown file is read by its plugin and queued for BooksInserter, with publisher and
 * author ids resolved through getId and cached by name. Each scan call creates fresh buffers and
 * flushes them at the end, while the name caches live as long as the scanner.
 */
package com.talmetix.biblosReader.books.scanner;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.talmetix.android.providers.shared.books.BookStore;
import com.talmetix.android.providers.shared.books.scanner.plugin.IBookScannerPlugin;
import com.talmetix.android.shared.io.Files;
import com.talmetix.biblosReader.books.provider.BooksProvider;
import com.talmetix.biblosReader.books.scanner.plugin.BookFormatContainer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class BookScanner extends AbstractBookScanner {

    public static final String TAG = BookScanner.class.getSimpleName();
    /**
     * Column positions, which must match the order of the projection arrays below.
     */
    private static final int BOOKS_PRESCAN_ID_COLUMN_INDEX = 0;
    private static final int BOOKS_PRESCAN_PATH_COLUMN_INDEX = 1;
    private static final int OBJECT_ID_ID_COLUMN_INDEX = 0;
    private static final int BOOKS_PROCESS_ID_COLUMN_INDEX = 0;
    private static final int BOOKS_PROCESS_EXIST_COLUMN_INDEX = 1;
    private static final String[] BOOKS_PRESCAN_PROJECTION = new String[]{
            "_id", // 0
            "path", // 1
    };
    private static final String[] OBJECT_ID_PROJECTION = new String[]{
            "_id", // 0
    };
    private static final String[] BOOKS_PROCESS_PROJECTION = new String[]{
            "_id", // 0
            "exist", // 1
    };
    /**
     * Maps a publisher name to its values, including _id, so each publisher is looked up or
     * inserted at most once per scanner; a lookup that failed is cached with id 0.
     */
    private Map<String, ContentValues> valuesMap_publisher = new HashMap<String, ContentValues>();
    private Map<String, ContentValues> valuesMap_author = new HashMap<String, ContentValues>();
    private BooksInserter inserter;
    private BooksUpdater updater;
    private BooksDeleter deleter;
    private ContentProviderClient provider;

    public BookScanner(Context context,
                       BookFormatContainer formatContainer) {
        super(context, formatContainer);
        // Client kept for the scanner's whole life and used by every query and buffered write.
        provider = context.getContentResolver().acquireContentProviderClient("com.talmetix.android.provider.BooksProvider");
    }

    @Override
    public void scanDirectories(String[] directories) throws RemoteException {
        // Fresh buffers for each call, sized by MAX_ITEM_COUNT.
        deleter = new BooksDeleter(provider, MAX_ITEM_COUNT);
        inserter = new BooksInserter(provider, MAX_ITEM_COUNT);
        updater = new BooksUpdater(provider, MAX_ITEM_COUNT);
        super.scanDirectories(directories);
        // Writes whatever is left below the batch limit; queued work reaches the provider only
        // here or when a buffer fills.
        deleter.flush();
        updater.flush();
        inserter.flush();
    }

    protected void onPrescan(String directory) throws RemoteException {
        // Selection and argument are passed to the provider as written. Each matching row whose
        // path is null or whose file no longer exists is queued for the deleter.
        Cursor bookCursor = provider.query(BookStore.Books.CONTENT_URI, BOOKS_PRESCAN_PROJECTION, "path beginsWith ?", new String[]{directory}, null);
        if (bookCursor != null) {
            while (bookCursor.moveToNext()) {
                long booksId = bookCursor.getLong(BOOKS_PRESCAN_ID_COLUMN_INDEX);
                String bookPath = bookCursor.getString(BOOKS_PRESCAN_PATH_COLUMN_INDEX);
                if (bookPath == null || !new File(bookPath).exists()) {
                    deleter.delete(booksId);
                }
            }
            bookCursor.close();
        }
    }

    @Override
    protected void onPostPrescan() throws RemoteException {
        // Writes the queued missing marks before the tree walk begins, so they do not wait for the
        // walk to end.
        deleter.flush();
    }

    public Uri scanSingleFile(String path) throws RemoteException {
        // Buffers are recreated because onProcessFile writes through them.
        deleter = new BooksDeleter(provider, MAX_ITEM_COUNT);
        inserter = new BooksInserter(provider, MAX_ITEM_COUNT);
        updater = new BooksUpdater(provider, MAX_ITEM_COUNT);
        super.scanSingleFile(path);
        // Flushed before the lookup below, so a row queued for this path is already in the
        // provider.
        inserter.flush();
        updater.flush();
        String selection = "path equalTo ?";
        String[] selectionArgs = new String[]{path};
        // onProcessFile returns null, so the id is found by querying the path; a non-null cursor
        // is read at its first row and turned into the book's content uri.
        Cursor cursor = provider.query(BookStore.Books.CONTENT_URI, new String[]{"_id"}, selection, selectionArgs, null);
        if (cursor != null) {
            cursor.moveToFirst();
            long id = cursor.getLong(OBJECT_ID_ID_COLUMN_INDEX);
            Uri uri = BookStore.Books.getContentUri(id);
            cursor.close();
            return uri;
        } else {
            return null;
        }
    }

    @Override
    protected Uri onProcessFile(String path, IBookScannerPlugin plugin) throws RemoteException {
        String selection = "path equalTo ?";
        String[] selectionArgs = new String[]{path};

        Cursor cursor = null;
        // A failing query is printed and treated like no cursor, so the file is scanned as new.
        try {
            cursor = provider.query(BookStore.Books.CONTENT_URI, BOOKS_PROCESS_PROJECTION, selection, selectionArgs, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor != null) {
            //file in database already
            cursor.moveToFirst();
            long booksId = cursor.getLong(BOOKS_PROCESS_ID_COLUMN_INDEX);
            int exist = cursor.getInt(BOOKS_PROCESS_EXIST_COLUMN_INDEX);
            cursor.close();
            // Only rows marked missing by an earlier prescan are queued. A row with exist 1 is
            // left as is, and its metadata is not read again.
            if (exist == 0) {
                updater.update(booksId);
            }
        } else {
            // The plugin returns the book's metadata, or null, in which case a row with only the
            // path and a file-name title is inserted.
            Bundle metaData = plugin.scan(path);
            if (metaData != null) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("exist", 1);
                // Both dates use the scan time; a missing page count is stored as 0.
                contentValues.put("date_modified", System.currentTimeMillis());
                contentValues.put("date_added", System.currentTimeMillis());
                contentValues.put("path", path);
                contentValues.put("number_of_pages", metaData.getInt("number_of_pages", 0));
                contentValues.put("description", metaData.getString("description"));
                String title = metaData.getString("title");
                // An empty or missing title falls back to the file name without extension.
                title = TextUtils.isEmpty(title) ? Files.getNameWithoutExtension(path) : title;
                contentValues.put("title", title);
                contentValues.put("identifier", metaData.getString("identifier"));
                contentValues.put("type", metaData.getString("type"));
                contentValues.put("format", metaData.getString("format"));
                contentValues.put("language", metaData.getString("language"));
                // Keys come from MediaStore's key function, applied to the chosen title, publisher
                // or author name.
                contentValues.put("book_key", MediaStore.Audio.keyFor(title));
                String publisher = metaData.getString("publisher");
                if (!TextUtils.isEmpty(publisher)) {
                    ContentValues contentValuesPublisher = new ContentValues(2);
                    contentValuesPublisher.put("publisher", publisher);
                    contentValuesPublisher.put("publisher_key", MediaStore.Audio.keyFor(publisher));
                    // The cache is checked first. On a miss, getId finds or inserts the publisher
                    // row and the result is cached with its _id, so later books by the same
                    // publisher cost no provider call.
                    ContentValues tmpContentValues = valuesMap_publisher.get(publisher);
                    if (tmpContentValues == null) {
                        long publisherId = getId(BookStore.Publishers.CONTENT_URI, contentValuesPublisher, "publisher equalTo ?", new String[]{publisher});
                        contentValues.put("publisher_id", publisherId);
                        contentValuesPublisher.put("_id", publisherId);
                        valuesMap_publisher.put(contentValuesPublisher.getAsString("publisher"), contentValuesPublisher);
                    } else {
                        contentValues.put("publisher_id", tmpContentValues.getAsLong("_id"));
                    }
                }
                // Each author name is resolved to an id the same way as publishers, and the ids
                // are stored in order as a JSON array string: authors resolving to 4 and 9 give
                // "[4,9]". A name listed twice adds its id twice.
                List<String> authors = metaData.getStringArrayList("authors");
                if (authors != null) {
                    JSONArray authorList = new JSONArray();
                    for (String author : authors) {
                        ContentValues contentValuesAuthor = new ContentValues(2);
                        contentValuesAuthor.put("author", author);
                        contentValuesAuthor.put("author_key", MediaStore.Audio.keyFor(author));
                        ContentValues tmpContentValues = valuesMap_author.get(author);
                        if (tmpContentValues == null) {
                            long authorId = getId(BookStore.Authors.CONTENT_URI, contentValuesAuthor, "author equalTo ?", new String[]{author});
                            authorList.put(authorId);
                            contentValuesAuthor.put("_id", authorId);
                            valuesMap_author.put(author, contentValuesAuthor);
                        } else {
                            authorList.put(tmpContentValues.getAsLong("_id"));
                        }
                    }
                    contentValues.put("author_ids", authorList.toString());
                }
                // Queued; the row reaches the provider when 100 rows are buffered or at the final
                // flush.
                inserter.insert(BookStore.Books.CONTENT_URI, contentValues);
            } else {
                ContentValues contentValues = new ContentValues();
                contentValues.put("exist", 1);
                contentValues.put("date_modified", System.currentTimeMillis());
                contentValues.put("date_added", System.currentTimeMillis());
                contentValues.put("path", path);
                String fileName = Files.getNameWithoutExtension(path);
                contentValues.put("title", fileName);
                contentValues.put("book_key", MediaStore.Audio.keyFor(fileName));
                inserter.insert(BookStore.Books.CONTENT_URI, contentValues);
            }
        }
        // Always null; scanSingleFile looks the id up itself after flushing.
        return null;
    }

    /**
     * Returns the _id of the first row matching the selection. Only a null cursor makes it insert
     * the values and parse the id from the returned uri; a non-null but empty cursor returns 0
     * without inserting. Any exception is printed and leaves whatever id was found, 0 if none.
     */
    private long getId(Uri contentUri, ContentValues values, String selection, String[] selectionArgs) {
        long id = 0;
        Cursor cursor = null;
        try {
            cursor = provider.query(contentUri, OBJECT_ID_PROJECTION, selection, selectionArgs, null);
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    id = cursor.getLong(OBJECT_ID_ID_COLUMN_INDEX);
                }
                cursor.close();
            } else {
                id = BooksProvider.parseId(provider.insert(contentUri, values));
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }
        return id;
    }

    /**
     * Buffers rows per table uri and sends each table's rows in one bulkInsert.
     */
    static class BooksInserter {
        public BooksInserter(ContentProviderClient provider,
                             int bufferSizeLimit) {
            this.provider = provider;
            this.bufferSize = bufferSizeLimit;
        }

        private final HashMap<Uri, List<ContentValues>> rowMap = new HashMap<Uri, List<ContentValues>>();
        private final ContentProviderClient provider;
        private final int bufferSize;

        public void insert(Uri tableUri, ContentValues contentValues)
                throws RemoteException {
            List<ContentValues> rowList = rowMap.get(tableUri);
            if (rowList == null) {
                rowList = new ArrayList<ContentValues>();
                rowMap.put(tableUri, rowList);
            }
            // Stores a copy, so the caller's values can change afterwards without touching the
            // queued row.
            rowList.add(new ContentValues(contentValues));
            // Flushes when the list reaches the limit: with 100, the 100th row triggers a
            // bulkInsert of all 100.
            if (rowList.size() >= bufferSize) {
                flush(tableUri, rowList);
            }
        }

        public void flush() throws RemoteException {
            // Each table's remaining rows are sent, then the map is emptied.
            for (Uri tableUri : rowMap.keySet()) {
                List<ContentValues> rowList = rowMap.get(tableUri);
                flush(tableUri, rowList);
            }
            rowMap.clear();
        }

        private void flush(Uri tableUri, List<ContentValues> rowList)
                throws RemoteException {
            // An empty list sends nothing.
            if (!rowList.isEmpty()) {
                ContentValues[] rows = rowList
                        .toArray(new ContentValues[rowList.size()]);
                provider.bulkInsert(tableUri, rows);
                rowList.clear();
            }
        }
    }

    /**
     * Collects ids into one OR-joined where clause and marks all of them in a single update.
     */
    static class BooksDeleter {
        public BooksDeleter(ContentProviderClient client, int bufferSize) {
            this.client = client;
            this.bufferSize = bufferSize;
            whereArgs = new ArrayList<String>(bufferSize);
        }

        StringBuilder whereClause = new StringBuilder();
        ArrayList<String> whereArgs;
        ContentProviderClient client;
        int bufferSize;

        public void delete(long id) throws RemoteException {
            // The first id adds no " or ", so two ids give "_id equalTo ? or _id equalTo ?" with
            // two matching arguments.
            if (whereClause.length() != 0) {
                whereClause.append(" or ");
            }
            whereClause.append("_id equalTo ?");
            whereArgs.add("" + id);
            // Flushes only once the count exceeds the limit, so with 100 the 101st id triggers an
            // update of all 101.
            if (whereArgs.size() > bufferSize) {
                flush();
            }
        }

        // Books are not removed from the database but marked as no longer existing.
        public void flush() throws RemoteException {
            int size = whereArgs.size();
            if (size > 0) {
                String[] arrayArgs = new String[size];
                arrayArgs = whereArgs.toArray(arrayArgs);
                ContentValues values = new ContentValues();
                values.put("exist", 0);
                client.update(BookStore.Books.CONTENT_URI, values, whereClause.toString(), arrayArgs);
                // Clause and arguments are reset together so they stay paired for the next batch.
                whereClause.setLength(0);
                whereArgs.clear();
            }
        }
    }

    /**
     * Batches like BooksDeleter, but its flush sets exist to 1 and updates date_modified.
     */
    static class BooksUpdater {
        public BooksUpdater(ContentProviderClient client, int bufferSize) {
            this.client = client;
            this.bufferSize = bufferSize;
            whereArgs = new ArrayList<String>(bufferSize);
        }

        StringBuilder whereClause = new StringBuilder();
        ArrayList<String> whereArgs;
        ContentProviderClient client;
        int bufferSize;

        public void update(long id) throws RemoteException {
            if (whereClause.length() != 0) {
                whereClause.append(" or ");
            }
            whereClause.append("_id equalTo ?");
            whereArgs.add("" + id);
            // As in the deleter, the batch is sent once its size passes the limit.
            if (whereArgs.size() > bufferSize) {
                flush();
            }
        }

        public void flush() throws RemoteException {
            int size = whereArgs.size();
            if (size > 0) {
                String[] arrayArgs = new String[size];
                arrayArgs = whereArgs.toArray(arrayArgs);
                ContentValues values = new ContentValues();
                values.put("exist", 1);
                // One timestamp, taken at flush time, is written to every row of the batch.
                values.put("date_modified", System.currentTimeMillis());
                client.update(BookStore.Books.CONTENT_URI, values, whereClause.toString(), arrayArgs);
                whereClause.setLength(0);
                whereArgs.clear();
            }
        }
    }
}
