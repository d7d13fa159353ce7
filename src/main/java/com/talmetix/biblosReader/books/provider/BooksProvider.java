/*
 * Exposes books, authors, publishers, book lists and list members through a ContentProvider backed
 * by Realm, and serves book cover thumbnails as files. The query, bulkInsert, insert, delete and
 * update methods each match the URI against uriMatcher, open a RealmOpenHelper, route the call to
 * a table index and close the helper. They then register or fire change notifications for the URI.
 * openFile builds thumbnails on demand from the book's stored path through a scanner plugin and
 * caches them as JPEG files. A query on the thumbnail URI with cancel=true raises a flag that
 * openFile checks between its steps, so a slow generation can be abandoned.
 */
package com.talmetix.biblosReader.books.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.SparseBooleanArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.os.OperationCanceledException;

import com.talmetix.android.providers.shared.books.BookStore;
import com.talmetix.android.providers.shared.books.scanner.plugin.IBookScannerPlugin;
import com.talmetix.android.shared.util.SystemUtil;
import com.talmetix.biblosReader.books.content.realm.MembersOpenHelper;
import com.talmetix.biblosReader.books.content.realm.RealmOpenHelper;
import com.talmetix.biblosReader.books.content.realm.RealmQueryBuilder;
import com.talmetix.biblosReader.books.scanner.plugin.BookFormatContainer;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BooksProvider extends ContentProvider {

    public static final String TAG = BooksProvider.class.getSimpleName();

    /**
     * Codes registered with uriMatcher in the static block. Every switch in this class branches on
     * them.
     */
    private static final int BOOKS = 1;
    private static final int BOOK_ID = 2;

    private static final int AUTHORS = 3;
    private static final int AUTHOR_ID = 4;

    private static final int PUBLISHERS = 5;
    private static final int PUBLISHER_ID = 6;

    private static final int BOOK_AUTHORS = 7;
    private static final int BOOK_PUBLISHERS = 8;
    private static final int BOOK_THUMBNAIL_ID = 9;

    private static final int BOOK_LISTS = 10;
    private static final int BOOK_LIST_ID = 11;
    private static final int BOOK_LIST_MEMBERS = 12;
    private static final int BOOK_LIST_MEMBERS_ID = 13;
    /**
     * Filled once in the static block at the end of the class. It is static so that parseId and
     * parseSubId work without a provider instance.
     */
    private static final UriMatcher uriMatcher;

    /**
     * Created in onCreate over the thumbnails cache directory. openFile reads cached files from
     * it, and the delete paths remove single files or clear it.
     */
    private ThumbnailContainer thumbnailContainer;
    /**
     * Per-book cancel flags keyed by the book id narrowed to int. query sets them, openFile reads
     * them between steps, and removeThumbnailTask clears them. Every access holds mutex.
     */
    private SparseBooleanArray thumbnailInterruption = new SparseBooleanArray();
    /**
     * Guards thumbnailInterruption and also serializes thumbnail extraction in openFile.
     */
    private Object mutex = new Object();

    /**
     * Pulls the numeric id from the path segment where the matched pattern places it. For
     * books/42/thumbnail the segments are books, 42 and thumbnail, so index 1 gives 42. For
     * books/lists/7/members/3, index 2 gives the list id 7. Collection and unmatched URIs give
     * null, so callers that unbox the result must pass a URI with one of the listed codes.
     */
    public static Long parseId(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case BOOK_ID:
            case AUTHOR_ID:
            case PUBLISHER_ID:
            case BOOK_AUTHORS:
            case BOOK_PUBLISHERS:
            case BOOK_THUMBNAIL_ID:
                return Long.parseLong(uri.getPathSegments().get(1));

            case BOOK_LIST_ID:
            case BOOK_LIST_MEMBERS:
            case BOOK_LIST_MEMBERS_ID:
                return Long.parseLong(uri.getPathSegments().get(2));
        }
        return null;
    }

    /**
     * Only member-item URIs carry a second id, so books/lists/7/members/3 yields 3 from index 4.
     * Every other URI gives null.
     */
    public static Long parseSubId(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case BOOK_LIST_MEMBERS_ID:
                return Long.parseLong(uri.getPathSegments().get(4));
        }
        return null;
    }

    /**
     * Maps each match code to a MIME type: collections use the vnd.android.cursor.dir prefix and
     * single rows use vnd.android.cursor.item. The per-book authors and publishers URIs report the
     * same types as the top-level collections. Codes with no case here, and unmatched URIs, give
     * null.
     */
    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {

        switch (uriMatcher.match(uri)) {
            case BOOKS:
                return "vnd.android.cursor.dir/books";

            case BOOK_ID:
                return "vnd.android.cursor.item/book";

            case AUTHORS:
                return "vnd.android.cursor.dir/authors";

            case AUTHOR_ID:
                return "vnd.android.cursor.item/author";

            case PUBLISHERS:
                return "vnd.android.cursor.dir/publishers";

            case PUBLISHER_ID:
                return "vnd.android.cursor.item/publisher";

            case BOOK_AUTHORS:
                return "vnd.android.cursor.dir/authors";

            case BOOK_PUBLISHERS:
                return "vnd.android.cursor.dir/publishers";

            case BOOK_THUMBNAIL_ID:
                return "vnd.android.cursor.item/image";

            case BOOK_LISTS:
                return "vnd.android.cursor.dir/booklist";

            case BOOK_LIST_ID:
            case BOOK_LIST_MEMBERS:
                return "vnd.android.cursor.item/booklist";
        }
        return null;
    }

    /**
     * Initializes Realm before any other call can open a RealmOpenHelper, naming the default
     * configuration books.db at schema version 1. It then prepares the thumbnail cache directory.
     * An exception from mkdirs is only printed, and startup continues with the provider reported
     * as loaded.
     */
    @Override
    public boolean onCreate() {
        Realm.init(getContext());
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder().name("books.db").schemaVersion(1).build());

        File cacheDir = SystemUtil.getDiskCacheDir(getContext().getApplicationContext(), "thumbnails");
        try {
            cacheDir.mkdirs();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        thumbnailContainer = new ThumbnailContainer(cacheDir, 5 * 1024 * 1024);

        return true;
    }


    /**
     * Reads from the Realm table chosen by the match code. For item URIs, the caller's selection
     * and arguments are passed to RealmQueryBuilder together with '_id equalTo ?' and the id from
     * the path. The thumbnail URI never returns rows, and neither does an unmatched URI: both
     * leave the cursor null.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        RealmOpenHelper realm = new RealmOpenHelper(getContext());
        Cursor c = null;

        // Table indices: 0 books, 1 authors, 2 publishers, 3 book lists, 4 book list members
        switch (uriMatcher.match(uri)) {
            case BOOKS:
                c = realm.query(0, projection, selection, selectionArgs, sortOrder);
                break;
            case BOOK_ID:
                selection = RealmQueryBuilder.appendToSelection(selection, "_id equalTo ?");
                // The id becomes a string for the argument array, so books/42 supplies "42" for
                // the ? in '_id equalTo ?'.
                selectionArgs = RealmQueryBuilder.appendToSelectionArgs(selectionArgs, new String[]{"" + parseId(uri)});
                c = realm.query(0, projection, selection, selectionArgs, sortOrder);
                break;
            case BOOK_THUMBNAIL_ID:
                // A request such as books/42/thumbnail?cancel=true raises the flag under key 42.
                // An openFile call generating that thumbnail notices it at its next check and
                // throws OperationCanceledException.
                boolean cancel = uri.getBooleanQueryParameter("cancel", false);
                if (cancel) {
                    int req = parseId(uri).intValue();
                    synchronized (mutex) {
                        if (!thumbnailInterruption.get(req))
                            thumbnailInterruption.put(req, true);
                    }
                }
                break;

            case AUTHORS:
                c = realm.query(1, projection, selection, selectionArgs, sortOrder);
                break;
            case AUTHOR_ID:
                selection = RealmQueryBuilder.appendToSelection(selection, "_id equalTo ?");
                selectionArgs = RealmQueryBuilder.appendToSelectionArgs(selectionArgs, new String[]{"" + parseId(uri)});
                c = realm.query(1, projection, selection, selectionArgs, sortOrder);
                break;
            case PUBLISHERS:
                c = realm.query(2, projection, selection, selectionArgs, sortOrder);
                break;
            case PUBLISHER_ID:
                selection = RealmQueryBuilder.appendToSelection(selection, "_id equalTo ?");
                selectionArgs = RealmQueryBuilder.appendToSelectionArgs(selectionArgs, new String[]{"" + parseId(uri)});
                c = realm.query(2, projection, selection, selectionArgs, sortOrder);
                break;

            case BOOK_LISTS:
                c = realm.query(3, projection, selection, selectionArgs, sortOrder);
                break;
            case BOOK_LIST_ID:
                selection = RealmQueryBuilder.appendToSelection(selection, "_id equalTo ?");
                selectionArgs = RealmQueryBuilder.appendToSelectionArgs(selectionArgs, new String[]{"" + parseId(uri)});
                c = realm.query(3, projection, selection, selectionArgs, sortOrder);
                break;
            case BOOK_LIST_MEMBERS:
                // Members are filtered by the owning list's id through the book_list relation, not
                // by their own _id. So books/lists/7/members selects members whose book_list._id
                // is 7.
                selection = RealmQueryBuilder.appendToSelection(selection, "book_list._id equalTo ?");
                selectionArgs = RealmQueryBuilder.appendToSelectionArgs(selectionArgs, new String[]{"" + parseId(uri)});
                c = realm.query(4, projection, selection, selectionArgs, sortOrder);
                break;
        }

        realm.close();

        // Registering the URI lets notifyChange calls made by the write methods reach observers of
        // this cursor.
        if (c != null)
            c.setNotificationUri(getContext().getContentResolver(), uri);

        return c;
    }

    /**
     * Collection and item URIs of one kind insert into the same table, so the id in an item URI is
     * ignored here. Member rows go through only the list-members collection URI. Any other code
     * falls back to ContentProvider.bulkInsert, which calls insert once per value. Observers are
     * notified only when the returned count is positive.
     */
    @Override
    public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] values) {
        RealmOpenHelper realm = new RealmOpenHelper(getContext());
        int i;

        switch (uriMatcher.match(uri)) {
            case BOOK_ID:
            case BOOKS:
                i = realm.bulkInsert(0, values);
                break;
            case AUTHOR_ID:
            case AUTHORS:
                i = realm.bulkInsert(1, values);
                break;
            case PUBLISHER_ID:
            case PUBLISHERS:
                i = realm.bulkInsert(2, values);
                break;
            case BOOK_LIST_ID:
            case BOOK_LISTS:
                i = realm.bulkInsert(3, values);
                break;
            case BOOK_LIST_MEMBERS:
                i = realm.bulkInsert(4, values);
                break;
            default:
                i = super.bulkInsert(uri, values);
                break;
        }

        realm.close();
        if (i > 0)
            getContext().getContentResolver().notifyChange(uri, null);

        return i;
    }

    /**
     * Returns the URI of the new row, built from the BookStore CONTENT_URI constants, except for
     * list members, whose URI extends the incoming one. insert, delete and update are synchronized
     * on this provider instance, so these writes run one at a time. query and bulkInsert are not
     * synchronized.
     */
    @Nullable
    @Override
    public synchronized Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        RealmOpenHelper realm = new RealmOpenHelper(getContext());
        Uri inserted = null;
        long id;

        switch (uriMatcher.match(uri)) {
            case BOOKS:
            case BOOK_ID:
                id = realm.insert(0, null, values);
                inserted = ContentUris.withAppendedId(BookStore.Books.CONTENT_URI, id);
                break;
            case AUTHORS:
            case AUTHOR_ID:
                id = realm.insert(1, null, values);
                inserted = ContentUris.withAppendedId(BookStore.Authors.CONTENT_URI, id);
                break;
            case PUBLISHERS:
            case PUBLISHER_ID:
                id = realm.insert(2, null, values);
                inserted = ContentUris.withAppendedId(BookStore.Publishers.CONTENT_URI, id);
                break;
            case BOOK_LISTS:
            case BOOK_LIST_ID:
                id = realm.insert(3, null, values);
                inserted = ContentUris.withAppendedId(BookStore.Books.BookLists.CONTENT_URI, id);
                break;
            case BOOK_LIST_MEMBERS:
                // Here the path id is the list id, for example 7 from books/lists/7/members. When
                // the caller left out booklist_id, it is filled in on a copy of the values, so the
                // caller's ContentValues object is left unchanged.
                id = parseId(uri);
                if (values.getAsLong("booklist_id") == null) {
                    values = new ContentValues(values);
                    values.put("booklist_id", id);
                }
                Long _id = realm.insert(4, null, values);
                // When read_order was supplied, the new member is repositioned after insertion,
                // with the list id, the new member id and the order passed to moveTo.
                Long newReadOrder = values.getAsLong("read_order");
                if (newReadOrder != null) {
                    MembersOpenHelper table = (MembersOpenHelper) realm.getTable(RealmOpenHelper.TABLE_BOOK_LIST_MEMBERS_INDEX);
                    table.moveTo(id, _id, newReadOrder);
                }
                // For example, books/lists/7/members with a new id of 12 gives
                // books/lists/7/members/12.
                inserted = Uri.withAppendedPath(uri, "" + _id);
                break;
        }
        realm.close();
        // Unmatched URIs leave inserted null, so nothing is notified and null is returned.
        if (inserted != null)
            getContext().getContentResolver().notifyChange(inserted, null);

        return inserted;
    }

    /**
     * Deletes from the Realm table chosen by the match code and returns the count. Deleting the
     * whole books collection also clears the entire thumbnail cache. The thumbnail URI removes
     * only the cached file and counts 1 when a file was found, leaving the book row in place.
     */
    @Override
    public synchronized int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        RealmOpenHelper realm = new RealmOpenHelper(getContext());
        int affected = 0;
        long id;

        switch (uriMatcher.match(uri)) {
            case BOOKS:
                thumbnailContainer.clear();
                affected = realm.delete(0, selection, selectionArgs);
                break;
            case BOOK_ID:
                // For one book, its cached thumbnail file and its list memberships are removed
                // before the book row itself.
                id = parseId(uri);
                File cacheFile = thumbnailContainer.getFile("" + id);
                if (cacheFile != null)
                    cacheFile.delete();
                // Member rows that point at this book through book._id go first, so no list keeps
                // a member for a deleted book. Their count is not added to affected, so only book
                // rows are reported.
                realm.delete(4, "book._id equalTo ?", new String[]{"" + id});
                selection = RealmQueryBuilder.appendToSelection(selection, "_id equalTo ?");
                selectionArgs = RealmQueryBuilder.appendToSelectionArgs(selectionArgs, new String[]{"" + id});
                affected = realm.delete(0, selection, selectionArgs);
                break;
            case BOOK_THUMBNAIL_ID:
                File thumbnailFile = thumbnailContainer.getFile("" + parseId(uri));
                if (thumbnailFile != null) {
                    thumbnailFile.delete();
                    affected = 1;
                }
                break;

            case AUTHORS:
                affected = realm.delete(1, selection, selectionArgs);
                break;
            case AUTHOR_ID:
                selection = RealmQueryBuilder.appendToSelection(selection, "_id equalTo ?");
                selectionArgs = RealmQueryBuilder.appendToSelectionArgs(selectionArgs, new String[]{"" + parseId(uri)});
                affected = realm.delete(1, selection, selectionArgs);
                break;
            case PUBLISHERS:
                affected = realm.delete(2, selection, selectionArgs);
                break;
            case PUBLISHER_ID:
                selection = RealmQueryBuilder.appendToSelection(selection, "_id equalTo ?");
                selectionArgs = RealmQueryBuilder.appendToSelectionArgs(selectionArgs, new String[]{"" + parseId(uri)});
                affected = realm.delete(2, selection, selectionArgs);
                break;

            case BOOK_LISTS:
                affected = realm.delete(3, selection, selectionArgs);
                break;
            case BOOK_LIST_ID:
                selection = RealmQueryBuilder.appendToSelection(selection, "_id equalTo ?");
                selectionArgs = RealmQueryBuilder.appendToSelectionArgs(selectionArgs, new String[]{"" + parseId(uri)});
                affected = realm.delete(3, selection, selectionArgs);
                break;
            case BOOK_LIST_MEMBERS:
                // Callers may name the column book_id, and it is rewritten to the relation path
                // book._id. For example, 'book_id equalTo ?' becomes 'book._id equalTo ?', and
                // then the list id from the path is added as a further condition. This branch
                // needs a non-null selection.
                selection = selection.replace("book_id", "book._id");
                selection = RealmQueryBuilder.appendToSelection(selection, "book_list._id equalTo ?");
                selectionArgs = RealmQueryBuilder.appendToSelectionArgs(selectionArgs, new String[]{"" + parseId(uri)});
                affected = realm.delete(4, selection, selectionArgs);
                break;
        }

        realm.close();
        if (affected > 0)
            getContext().getContentResolver().notifyChange(uri, null);

        return affected;
    }

    /**
     * Updates rows of the Realm table chosen by the match code. Item URIs are narrowed by the id
     * from the path, and observers are notified when any row changed.
     */
    @Override
    public synchronized int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        RealmOpenHelper realm = new RealmOpenHelper(getContext());
        int affected = 0;

        switch (uriMatcher.match(uri)) {
            case BOOKS:
                affected = realm.update(0, values, selection, selectionArgs);
                break;
            case BOOK_ID:
                selection = RealmQueryBuilder.appendToSelection(selection, "_id equalTo ?");
                selectionArgs = RealmQueryBuilder.appendToSelectionArgs(selectionArgs, new String[]{"" + parseId(uri)});
                affected = realm.update(0, values, selection, selectionArgs);
                break;

            case AUTHORS:
                affected = realm.update(1, values, selection, selectionArgs);
                break;
            case AUTHOR_ID:
                selection = RealmQueryBuilder.appendToSelection(selection, "_id equalTo ?");
                selectionArgs = RealmQueryBuilder.appendToSelectionArgs(selectionArgs, new String[]{"" + parseId(uri)});
                affected = realm.update(1, values, selection, selectionArgs);
                break;
            case PUBLISHERS:
                affected = realm.update(2, values, selection, selectionArgs);
                break;
            case PUBLISHER_ID:
                selection = RealmQueryBuilder.appendToSelection(selection, "_id equalTo ?");
                selectionArgs = RealmQueryBuilder.appendToSelectionArgs(selectionArgs, new String[]{"" + parseId(uri)});
                affected = realm.update(2, values, selection, selectionArgs);
                break;
            case BOOK_LISTS:
                affected = realm.update(3, values, selection, selectionArgs);
                break;
            case BOOK_LIST_ID:
                selection = RealmQueryBuilder.appendToSelection(selection, "_id equalTo ?");
                selectionArgs = RealmQueryBuilder.appendToSelectionArgs(selectionArgs, new String[]{"" + parseId(uri)});
                affected = realm.update(3, values, selection, selectionArgs);
                break;
            case BOOK_LIST_MEMBERS:
                affected = realm.update(4, values, selection, selectionArgs);
                break;
            case BOOK_LIST_MEMBERS_ID:
                // With ?move=true the member is repositioned instead of updated: moveTo receives
                // the list id, the member id and the read_order value, and its result becomes the
                // count. For books/lists/7/members/3?move=true with read_order 0, that is
                // moveTo(7, 3, 0).
                if (uri.getBooleanQueryParameter("move", false)) {
                    MembersOpenHelper table = (MembersOpenHelper) realm.getTable(RealmOpenHelper.TABLE_BOOK_LIST_MEMBERS_INDEX);
                    affected = table.moveTo(parseId(uri), parseSubId(uri), values.getAsLong("read_order"));
                    break;
                }
                // The two placeholders are filled in order, list id then member id. So
                // books/lists/7/members/3 updates member 3 only if it belongs to list 7.
                selection = RealmQueryBuilder.appendToSelection(selection, "book_list._id equalTo ? _id equalTo ?");
                selectionArgs = RealmQueryBuilder.appendToSelectionArgs(selectionArgs, new String[]{"" + parseId(uri), "" + parseSubId(uri)});
                affected = realm.update(4, values, selection, selectionArgs);
                break;
        }

        realm.close();
        if (affected > 0)
            getContext().getContentResolver().notifyChange(uri, null);

        return affected;
    }

    /**
     * Only the thumbnail URI produces a descriptor, and a book item URI returns null. The id is
     * parsed before matching, so the URI must carry one. The thumbnail comes from the cache when
     * present. Otherwise it is built from the book's file, written to the cache and then opened
     * read-only. Between steps the cancel flag is checked, and once it is set, the flag is cleared
     * and OperationCanceledException is thrown.
     */
    @Nullable
    @Override
    public ParcelFileDescriptor openFile(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException, OperationCanceledException {
        ParcelFileDescriptor pfd = null;
        File file = null;
        long id = parseId(uri);
        Cursor cursor = null;
        String path = null;
        Bitmap bitmap = null;

        switch (uriMatcher.match(uri)) {
            case BOOK_ID:
                break;
            case BOOK_THUMBNAIL_ID:
                // Only read access is allowed. The flag is cleared before throwing so that a later
                // request for the same book is not cancelled at once.
                if (!"r".equals(mode)) {
                    removeThumbnailTask(id);
                    throw new IllegalArgumentException("Bad mode '" + mode + "'");
                }
                // A file already in the cache skips generation and goes straight to the length,
                // existence and cancel checks below.
                file = thumbnailContainer.getFile("" + id);
                if (isThumbnailTaskCancelled(id)) {
                    removeThumbnailTask(id);
                    throw new OperationCanceledException();
                }

                if (id != -1 && file == null) {
                    // With nothing cached, the book's path is read through this provider's own
                    // query on the books collection, using a Realm-style selection. A missing row
                    // or a null path ends in FileNotFoundException.
                    cursor = query(BookStore.Books.CONTENT_URI, new String[]{"path"}, "_id equalTo ?", new String[]{"" + id}, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst())
                            path = cursor.getString(0);
                        cursor.close();
                    }
                    if (path == null) {
                        removeThumbnailTask(id);
                        throw new FileNotFoundException();
                    }
                    // The cache file is named after the book id inside the cache directory, so
                    // book 42 is written to a file called 42.
                    file = new File(thumbnailContainer.getCacheDir(), "" + id);
                    if (isThumbnailTaskCancelled(id)) {
                        removeThumbnailTask(id);
                        throw new OperationCanceledException();
                    }
                    synchronized (mutex) {
                        // Holding mutex means only one thumbnail is extracted at a time across
                        // concurrent openFile calls. Cancel requests and flag checks wait until
                        // extraction finishes.
                        bitmap = extractThumbnail(path);
                    }
                    if (bitmap == null) {
                        removeThumbnailTask(id);
                        throw new FileNotFoundException();
                    }
                    // A cancel that arrived during extraction frees the bitmap before giving up,
                    // since it will not be written.
                    if (isThumbnailTaskCancelled(id)) {
                        removeThumbnailTask(id);
                        if (bitmap != null)
                            bitmap.recycle();
                        throw new OperationCanceledException();
                    }
                    // Errors from createNewFile are only printed, and the exists check below
                    // decides whether anything is written. The bitmap is stored as JPEG at quality
                    // 85 and recycled afterwards.
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (bitmap != null && file.exists()) {
                        try {
                            FileOutputStream fos = new FileOutputStream(file);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
                            fos.close();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        bitmap.recycle();
                    }

                    // A cancel arriving after the write still aborts this request, but the written
                    // file stays in the cache for later requests.
                    if (isThumbnailTaskCancelled(id)) {
                        removeThumbnailTask(id);
                        throw new OperationCanceledException();
                    }
                }
                // A zero-length file, such as one created but never filled because compression
                // failed, is deleted. The existence check then turns it into FileNotFoundException
                // instead of serving an empty thumbnail.
                if (file.length() == 0)
                    file.delete();
                if (!file.exists()) {
                    removeThumbnailTask(id);
                    throw new FileNotFoundException();
                }
                // This is the last chance to honor a cancel before the file is handed to the
                // caller.
                if (isThumbnailTaskCancelled(id)) {
                    removeThumbnailTask(id);
                    throw new OperationCanceledException();
                }
                // The descriptor is read-only, matching the 'r' mode required above.
                int modeBits = ParcelFileDescriptor.MODE_READ_ONLY;
                pfd = ParcelFileDescriptor.open(file, modeBits);
                break;
        }

        return pfd;
    }

    /**
     * Asks BookFormatContainer for the scanner plugin that handles this path and has it extract a
     * thumbnail. No plugin, or any exception from the plugin, gives null, which openFile reports
     * as FileNotFoundException.
     */
    private Bitmap extractThumbnail(String path) {
        IBookScannerPlugin plugin = BookFormatContainer.get(getContext()).pluginForFile(path);
        if (plugin != null)
            try {
                return plugin.extractThumbnail(path);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        return null;
    }

    /**
     * Flags are keyed by the id narrowed to int, the same key query gets through intValue(), and
     * an absent key reads as false. Because of the narrowing, ids 4294967297 and 1 share a flag.
     */
    private boolean isThumbnailTaskCancelled(long requestNo) {
        synchronized (mutex) {
            return thumbnailInterruption.get((int) requestNo, false);
        }
    }

    /**
     * Clears the flag for this id so that later requests for the same book are not treated as
     * cancelled.
     */
    private void removeThumbnailTask(long requestNo) {
        synchronized (mutex) {
            thumbnailInterruption.delete((int) requestNo);
        }
    }

    static {
        // Registers every pattern under the provider authority, where # matches one numeric
        // segment. books/lists does not collide with books/# because lists is not numeric, so each
        // URI resolves to a single code.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.talmetix.android.provider.BooksProvider", "books", BOOKS);
        uriMatcher.addURI("com.talmetix.android.provider.BooksProvider", "books/#", BOOK_ID);
        uriMatcher.addURI("com.talmetix.android.provider.BooksProvider", "authors", AUTHORS);
        uriMatcher.addURI("com.talmetix.android.provider.BooksProvider", "authors/#", AUTHOR_ID);
        uriMatcher.addURI("com.talmetix.android.provider.BooksProvider", "publishers", PUBLISHERS);
        uriMatcher.addURI("com.talmetix.android.provider.BooksProvider", "publishers/#", PUBLISHER_ID);
        uriMatcher.addURI("com.talmetix.android.provider.BooksProvider", "books/#/authors", BOOK_AUTHORS);
        uriMatcher.addURI("com.talmetix.android.provider.BooksProvider", "books/#/publishers", BOOK_PUBLISHERS);
        uriMatcher.addURI("com.talmetix.android.provider.BooksProvider", "books/#/thumbnail", BOOK_THUMBNAIL_ID);
        uriMatcher.addURI("com.talmetix.android.provider.BooksProvider", "books/lists", BOOK_LISTS);
        uriMatcher.addURI("com.talmetix.android.provider.BooksProvider", "books/lists/#", BOOK_LIST_ID);
        uriMatcher.addURI("com.talmetix.android.provider.BooksProvider", "books/lists/#/members", BOOK_LIST_MEMBERS);
        uriMatcher.addURI("com.talmetix.android.provider.BooksProvider", "books/lists/#/members/#", BOOK_LIST_MEMBERS_ID);
    }
}
