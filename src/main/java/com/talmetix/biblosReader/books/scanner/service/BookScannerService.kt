/*
 * Runs book scans in the background as an IntentService. The companion's scanFile starts the
 * service with a "path" extra that holds the paths to scan, or null, in which case every available
 * storage location is scanned. Directories go through scanDirectories and other paths through
 * scanSingleFile, each with a new scanner and under a partial wake lock. Started and finished
 * broadcasts bracket the work. The callback lives in a single companion field, so a later scanFile
 * call replaces the callback of a request that is still pending.
 */
package com.talmetix.biblosReader.books.scanner.service

import android.app.IntentService
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.PowerManager
import android.os.RemoteException
import android.text.TextUtils
import android.util.Log

import com.talmetix.android.providers.shared.books.scanner.BookScannerConnection
import com.talmetix.android.shared.util.ExternalStorage
import com.talmetix.biblosReader.books.scanner.AbstractBookScanner
import com.talmetix.biblosReader.books.scanner.RealmBookScanner
import com.talmetix.biblosReader.books.scanner.plugin.BookFormatContainer

import java.io.File

@Deprecated(message = "Unsafe on Oreo devices")
class BookScannerService(val TAG: String = "BookScannerServiceKt") : IntentService(TAG) {

    /**
     * Created on first use, once the service has a context; the same lock is acquired before and
     * released after each individual scan.
     */
    private val wakeLock by lazy {
        val pw = getSystemService(Context.POWER_SERVICE) as PowerManager
        return@lazy pw.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG)
    }

    companion object {
        private var externalCallback: BookScannerConnection.OnBookScannerConnectionListener? = null

        fun scanFile(context: Context, paths: Array<String>?, callback: BookScannerConnection.OnBookScannerConnectionListener? = null) {
            Log.d("BookScannerServiceKt", "scanFile() paths: $paths")
            externalCallback = callback
            val bundle = Bundle()
            // For example, arrayOf("") becomes null, while arrayOf("/sdcard/Books") is passed
            // unchanged; an empty array is also passed as is and leads to a full scan as well.
            if (paths != null && paths.size == 1 && TextUtils.isEmpty(paths[0])) {
                /* Single empty path: no paths, so all storage locations get scanned. */
                bundle.putStringArray("path", null)
            } else {
                bundle.putStringArray("path", paths)
            }
            context.startService(Intent(context, BookScannerService::class.java).putExtras(bundle))
        }
    }

    override fun onHandleIntent(intent: Intent?) {
        val bundle = intent!!.extras as Bundle
        val paths = bundle.getStringArray("path")
        sendBroadcast(Intent("com.talmetix.android.intent.action.ACTION_BOOK_SCANNER_STARTED"))
        if (paths != null && paths.isNotEmpty()) {
            // Each path is handled on its own: empty entries are skipped, a directory is scanned
            // as a one-element array, and anything else, including a path that doesn't exist, goes
            // to scanSingleFile.
            paths.forEach { path ->
                if (!TextUtils.isEmpty(path)) {
                    if (File(path).isDirectory) {
                        scan(arrayOf(path))
                    } else {
                        scanFile(path)
                    }
                }
            }
        } else {
            var i = 0
            val items = ExternalStorage.allAvailableStorageLocations
            // One slot per storage location, filled in the map's iteration order; for example, two
            // locations give a two-element array passed to a single scan.
            val scanArray = Array(items.size) { "" }
            items.forEach { item ->
                item.value.run {
                    scanArray[i] = path
                    i++
                }
            }
            scan(scanArray)
        }
        // Called once, with an empty path and a null URI, after all paths are done, not once per
        // file.
        externalCallback?.onScanCompleted("", null)
        sendBroadcast(Intent("com.talmetix.android.intent.action.ACTION_BOOK_SCANNER_FINISHED"))
    }

    private fun scan(directories: Array<String>) {
        wakeLock.acquire()
        val scanner = createScanner()

        try {
            scanner.scanDirectories(directories)
        } catch (e: RemoteException) {
            e.printStackTrace()
        }

        scanner.release()
        wakeLock.release()
    }

    private fun scanFile(path: String): Uri? {
        wakeLock.acquire()
        val scanner = createScanner()
        // On RemoteException no URI is returned, and the scanner and lock are released as after a
        // successful scan.
        val uri: Uri? = try {
            scanner.scanSingleFile(path)
        } catch (e: RemoteException) {
            e.printStackTrace()
            null
        }
        scanner.release()
        wakeLock.release()
        return uri
    }

    private fun createScanner(): AbstractBookScanner {
        val container = BookFormatContainer.get(applicationContext)
        return RealmBookScanner(this, container)
    }
}
