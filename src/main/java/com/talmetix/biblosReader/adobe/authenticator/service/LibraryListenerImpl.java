/*
 * Follows the library's sync messages for one run. A start resets state, a raw message captures
 * the current book's fulfillment bytes, and a saved message uses those bytes and the disk flag to
 * delete a duplicate file, write the file itself, or add a user/resource row through the content
 * resolver. Counts go into the caller's SyncResult, and setUserID supplies the user stored in each
 * new row.
 */
package com.talmetix.biblosReader.adobe.authenticator.service;

import android.content.ContentValues;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.util.Log;

import com.talmetix.android.adobe.rmsdk.dplib.Library;
import com.talmetix.android.adobe.rmsdk.dplib.LibraryListener;
import com.talmetix.android.adobe.rmsdk.dplib.dplib;
import com.talmetix.android.adobe.shared.drm.acsm.ACSMParser;
import com.talmetix.android.adobe.shared.drm.acsm.metadata.FulfillmentToken;
import com.talmetix.android.adobe.shared.library.ContentRecordStore;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;

public class LibraryListenerImpl implements LibraryListener {
    public final static String TAG = LibraryListenerImpl.class.getSimpleName();
    /**
     * Bytes from the latest e_sync_book_raw, read by the next saved message; cleared at start, end
     * and after a self-written file.
     */
    private byte[] acsmRawData;
    private String userId;
    private String error;
    private boolean sync_running = false;
    private SyncResult syncResult;
    /**
     * When true, a book the library did not save to disk is written to its reported path here.
     */
    private boolean allowDuplicates = false;
    private Context context;

    public LibraryListenerImpl(SyncResult syncResult, Context context){
        this.syncResult = syncResult;
        this.context = context;
    }

    public void allowDuplicateFiles(boolean allow){
        allowDuplicates = allow;
    }

    public void setUserID(String userId){
        this.userId = userId;
    }

    @Override
    public void handleLibrarySyncMessage(Library library, dplib.LibrarySyncMessage librarySyncMessage, Object obj1, Object obj2) {
        switch (librarySyncMessage){
            case e_sync_start:
                sync_running = true;
                acsmRawData = null;
                break;
            case e_sync_book_raw:
                acsmRawData = (byte[])obj1;
                break;
            case e_sync_book_saved:{
                boolean isSavedToOurDB = false;
                ACSMParser acsmParser = new ACSMParser();
                try {
                    FulfillmentToken token = acsmParser.parse(new ByteArrayInputStream(acsmRawData));
                    // A row whose resourceId equals the token's transaction counts as already
                    // recorded; a parse or query failure leaves the flag false.
                    Cursor cursor = context.getContentResolver().query(ContentRecordStore.ContentRecord.CONTENT_URI, null, "resourceId=?", new String[]{token.transaction}, null);
                    if(cursor != null){
                        isSavedToOurDB = cursor.getCount() > 0;
                        cursor.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                Boolean isSavedToDisk = (Boolean)obj2;
                Log.e(TAG, "handleLibrarySyncMessage: isSavedToOurDB="+isSavedToOurDB+" isSavedToDisk="+isSavedToDisk);
                if(isSavedToOurDB && isSavedToDisk){
                    //not needed we already have this record saved
                    String errorOrPath = (String)obj1;
                    // File(URI) accepts only an absolute file: URI, so any other value in obj1
                    // throws here.
                    boolean deleted = new File(URI.create(errorOrPath)).delete();
                    Log.e(TAG, "delete duplicate FILE= "+deleted);
                }

                String errorOrPath = (String)obj1;
                if(!isSavedToDisk && allowDuplicates){
                    try {
                        errorOrPath = errorOrPath.substring(7);
                        int last = errorOrPath.lastIndexOf('/');
                        String folderPath = errorOrPath.substring(0, last);
                        File folder = new File(folderPath);
                        if(!folder.exists() && !folder.mkdirs()){
                            syncResult.stats.numIoExceptions++;
                            // Leaves the switch with no file, no row and acsmRawData kept.
                            break;
                        }
                        File file = new File(folder, errorOrPath.substring(last+1));
                        FileOutputStream fos = new FileOutputStream(file);
                        try {
                            fos.write(acsmRawData);
                            fos.flush();
                        } finally {
                            fos.close();
                        }
                        // A resource already recorded gets no second row, but the written file
                        // still counts in numInserts.
                        if(!isSavedToOurDB){
                            newContentRecordCreated(acsmRawData);
                        }
                        syncResult.stats.numInserts++;
                    } catch (Exception e) {
                        e.printStackTrace();
                        syncResult.stats.numIoExceptions++;
                    }
                    acsmRawData = null;
                    // Breaking here skips the general row insert below, already done above when
                    // needed.
                    break;
                }

                // Reached when the library saved the book, or when it did not and duplicates are
                // off; either way a missing row is added.
                if(!isSavedToOurDB) {
                    newContentRecordCreated(acsmRawData);
                }
                break;
            }
            case e_sync_end:
                sync_running = false;
                acsmRawData = null;
                break;
        }
    }

    /**
     * If parsing fails, nothing is inserted.
     */
    private void newContentRecordCreated(byte[] acsmRawData) {
        ContentValues contentValues = new ContentValues(2);
        contentValues.put("userId", userId);
        ACSMParser acsmParser = new ACSMParser();
        try {
            FulfillmentToken fulfillmentToken = acsmParser.parse(new ByteArrayInputStream(acsmRawData));
            contentValues.put("resourceId", fulfillmentToken.transaction);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        context.getContentResolver().insert(ContentRecordStore.ContentRecord.CONTENT_URI, contentValues);
    }

    @Override
    public void anyObjectionForLibrarySyncOperation(Library library, dplib.ObjectionableLibrarySyncOperation objectionableLibrarySyncOperation, dplib.ObjectionValue objectionValue, Object obj1) {

    }

    /**
     * True from e_sync_start until e_sync_end.
     */
    boolean isSyncRunning(){
        return sync_running;
    }
}
