/*
 * Receives sync messages from the dplib library and saves each synced book's ACSM data as a file.
 * An e_sync_book_raw message carries the raw bytes, which are held in acsmRawData until the next
 * e_sync_book_saved message. That message parses the bytes for the title, writes them to the path
 * it carries and records the file, so a raw message must come before each saved message. Start and
 * end messages set isSyncRunning and clear the held bytes, and written files and I/O failures are
 * counted in the SyncResult stats.
 */
package com.talmetix.biblosReader.adobe.authenticator.service

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.SyncResult

import com.talmetix.android.adobe.rmsdk.dplib.Library
import com.talmetix.android.adobe.rmsdk.dplib.LibraryListener
import com.talmetix.android.adobe.rmsdk.dplib.dplib
import com.talmetix.android.adobe.shared.drm.acsm.ACSMParser
import com.talmetix.android.adobe.shared.library.ContentRecordStore

import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileOutputStream
import java.net.URI

class BiblosLibraryListener(private val syncResult: SyncResult, context: Context, private var userId: String) : LibraryListener {
    /**
     * The raw ACSM data of the book currently being synced.
     */
    private var acsmRawData: ByteArray? = null

    /**
     * Flag indicating if sync is running or not.
     */
    internal var isSyncRunning: Boolean = false

    /**
     * The resolver for this app.
     */
    private val resolver: ContentResolver = context.contentResolver

    /**
     * List of files created as part of the current requests.
     */
    val workRequestList: MutableList<File> = ArrayList()

    /**
     * The list of titles created as part of the current requests.
     */
    private val workRequestTitles: MutableList<String>

    init {
        this.workRequestTitles = ArrayList()
    }

    override fun anyObjectionForLibrarySyncOperation(library: Library, objectionableLibrarySyncOperation: dplib.ObjectionableLibrarySyncOperation, objectionValue: dplib.ObjectionValue, o: Any) {

    }

    /**
     * The meaning of the third argument depends on the message: it holds the bytes for
     * e_sync_book_raw and a URI string for e_sync_book_saved.
     */
    override fun handleLibrarySyncMessage(library: Library, message: dplib.LibrarySyncMessage, acsmPath: Any?, saved: Any?) {
        when (message) {
            dplib.LibrarySyncMessage.e_sync_start -> {
                isSyncRunning = true
                acsmRawData = null
            }
            dplib.LibrarySyncMessage.e_sync_book_raw -> acsmRawData = acsmPath as ByteArray
            dplib.LibrarySyncMessage.e_sync_book_saved -> {
                // acsmRawData!! throws if no raw message arrived since the last start, save or end
                // message.
                val fulfillmentToken = ACSMParser().parse(ByteArrayInputStream(acsmRawData!!))
                // Titles are the duplicate key for as long as this listener lives: a later book
                // with the same title is not written and the stats are left unchanged.
                if (!workRequestTitles.contains(fulfillmentToken.resourceItemInfo.metadata.title.value)) {
                    val uri = URI.create(acsmPath as String)
                    try {
                        // File(URI) accepts only absolute file: URIs and throws
                        // IllegalArgumentException for others; the catch below counts that as an
                        // I/O exception.
                        val file = File(uri)
                        FileOutputStream(file).use { fileOutputStream ->
                            fileOutputStream.write(acsmRawData!!)
                            fileOutputStream.flush()
                        }
                        // The title and file are recorded only after the write succeeded, so
                        // workRequestList holds only files that were written.
                        workRequestTitles.add(fulfillmentToken.resourceItemInfo.metadata.title.value)
                        workRequestList.add(file)

                        syncResult.stats.numInserts += 1
                    } catch (e: Exception) {
                        e.printStackTrace()
                        syncResult.stats.numIoExceptions += 1
                    }

                } else {
                    val uri = URI.create(acsmPath as String)
                    File(uri)
                }
                // Cleared after both branches, so each saved message needs its own raw message
                // first.
                acsmRawData = null

            }
            dplib.LibrarySyncMessage.e_sync_end -> {
                isSyncRunning = false
                acsmRawData = null
            }
            else -> {
            }
        }
    }

    /**
     * Insert the book into the content provider.
     *
     * @param token The resource id of the token to create.
     */
    private fun insertOrUpdateRecord(token: String) {
        val uri = ContentRecordStore.ContentRecord.CONTENT_URI
        val values = ContentValues(2)
        values.put("userId", userId)
        values.put("resourceId", token)
        val ss = arrayOf("userId", "resourceId")
        // A row that already has this resourceId leads to an update; otherwise a new row with
        // userId and resourceId is inserted.
        val c = resolver.query(uri, null, "resourceId=?", arrayOf(token), null)
        if (c != null && c.count > 0) {
            c.close()
            resolver.update(uri, values, null, ss)
        } else {
            resolver.insert(uri, values)
        }
    }

    companion object {
        /**
         * Class tag for logging.
         */
        val TAG = BiblosLibraryListener::class.java.simpleName
    }

}
