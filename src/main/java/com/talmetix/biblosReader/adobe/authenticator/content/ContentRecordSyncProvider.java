/*
 * Exposes the records table through a content provider that knows two URI shapes under one
 * authority: the whole table and a single row by numeric id. Each operation matches the URI and
 * runs the matching query, insert, delete or update against the helper made in onCreate. Writes
 * that change rows notify observers of the URI. The single-row shape replaces any caller selection
 * with a match on _id, so its selection arguments are ignored.
 */
package com.talmetix.biblosReader.adobe.authenticator.content;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

public class ContentRecordSyncProvider extends ContentProvider {
    public final static String TAG = ContentRecordSyncProvider.class.getSimpleName();

    /**
     * Match codes from uriMatcher; any other URI yields NO_MATCH and falls through each switch.
     */
    private static final int RECORDS     = 1;
    private static final int RECORD_ID    = 2;

    private static final UriMatcher uriMatcher;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.talmetix.android.provider.ContentRecord", ContentRecordStorage.TABLE_NAME, RECORDS);
        // The # wildcard matches only numeric segments, so records/42 maps to RECORD_ID while
        // records/abc matches nothing.
        uriMatcher.addURI("com.talmetix.android.provider.ContentRecord", ContentRecordStorage.TABLE_NAME +"/#", RECORD_ID);
    }

    private ContentRecordStorage contentRecordStorage;

    /**
     * Reads the second path segment as the row id, e.g. records/42 gives 42; any other URI shape
     * gives null.
     */
    private Long getId(Uri uri){
        switch (uriMatcher.match(uri)){
            case RECORD_ID:   return Long.parseLong(uri.getPathSegments().get(1));
        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case RECORDS:       return "vnd.android.cursor.dir/records";
            case RECORD_ID:     return "vnd.android.cursor.item/record";
        }
        return null;
    }

    @Override
    public boolean onCreate() {
        // Only builds the helper; SQLiteOpenHelper opens the database file lazily on the first
        // getReadableDatabase or getWritableDatabase call.
        contentRecordStorage = new ContentRecordStorage(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (uriMatcher.match(uri)){
            case RECORDS:
                return contentRecordStorage.getReadableDatabase().query(ContentRecordStorage.TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
            case RECORD_ID:
                return contentRecordStorage.getReadableDatabase().query(ContentRecordStorage.TABLE_NAME, projection, BaseColumns._ID + "=?", new String[]{"" + getId(uri)}, null, null, null);
        }
        // An unmatched URI returns a null cursor instead of throwing.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        switch (uriMatcher.match(uri)){
            case RECORDS:
                // The new row id is appended to the request URI, so an insert into records that
                // returns 7 yields records/7, which observers are notified with.
                long id = contentRecordStorage.getWritableDatabase().insert(ContentRecordStorage.TABLE_NAME, "", values);
                Uri insertUri = ContentUris.withAppendedId(uri, id);
                getContext().getContentResolver().notifyChange(insertUri, null);
                return insertUri;
            case RECORD_ID:
                break;
        }
        // Reached for the single-row URI and for unmatched URIs, so inserts work only on the table
        // URI.
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int deleteCount = 0;
        switch (uriMatcher.match(uri)){
            case RECORDS:
                deleteCount = contentRecordStorage.getWritableDatabase().delete(ContentRecordStorage.TABLE_NAME, selection, selectionArgs);
                break;
            case RECORD_ID:
                deleteCount = contentRecordStorage.getWritableDatabase().delete(ContentRecordStorage.TABLE_NAME, BaseColumns._ID + "=?", new String[]{"" + getId(uri)});
                break;
        }
        // An unmatched URI leaves the count at 0, so no change is announced.
        if(deleteCount > 0){
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return deleteCount;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int updatedCount = 0;
        switch (uriMatcher.match(uri)){
            case RECORDS:
                updatedCount = contentRecordStorage.getWritableDatabase().update(ContentRecordStorage.TABLE_NAME, values, selection, selectionArgs);
                break;
            case RECORD_ID:
                updatedCount = contentRecordStorage.getWritableDatabase().update(ContentRecordStorage.TABLE_NAME, values, BaseColumns._ID + "=?", new String[]{"" + getId(uri)});
                break;
        }
        if(updatedCount > 0){
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return updatedCount;
    }
}
