/*
 * Runs book scans as a WorkManager worker. scanFile enqueues a one-time request whose input data
 * holds the paths, where an empty array means every available storage location. It stores the
 * optional callback in a concurrent map under the request's id. doWork scans directories with
 * scanDirectories and other paths with scanSingleFile, each with a new scanner under a partial
 * wake lock. It then sends started and finished broadcasts around the scan, removes and calls the
 * callback for its own id, and returns success.
 */
package com.talmetix.biblosReader.books.scanner.service

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.PowerManager
import android.os.RemoteException
import android.text.TextUtils
import android.util.Log

import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.talmetix.android.providers.shared.books.scanner.BookScannerConnection
import com.talmetix.android.shared.util.ExternalStorage
import com.talmetix.biblosReader.books.scanner.AbstractBookScanner
import com.talmetix.biblosReader.books.scanner.RealmBookScanner
import com.talmetix.biblosReader.books.scanner.plugin.BookFormatContainer

import java.io.File
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class BookScannerWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    private val wakeLock by lazy {
        val pw = applicationContext.getSystemService(Context.POWER_SERVICE) as PowerManager
        return@lazy pw.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG)
    }

    companion object {
        const val TAG = "BookScannerServiceKt"
        /**
         * Keyed by work request id so that several pending requests each keep their own callback;
         * an entry stays until its worker reaches the end of doWork.
         */
        private val callbacks = ConcurrentHashMap<UUID, BookScannerConnection.OnBookScannerConnectionListener>()

        fun scanFile(paths: Array<String>?, callback: BookScannerConnection.OnBookScannerConnectionListener? = null) {
            Log.d(TAG, "scanFile() paths: $paths")
            val builder = OneTimeWorkRequest.Builder(BookScannerWorker::class.java)
            val data = Data.Builder()
            // null, an empty array and a single empty string all become an empty array;
            // arrayOf("/a", "") is kept as is, and its empty entry is skipped in doWork.
            val scanPaths = when {
                paths.isNullOrEmpty() -> emptyArray<String>()
                paths.size == 1 && TextUtils.isEmpty(paths[0]) -> emptyArray<String>()
                else -> paths
            }
            val scanWorker = builder
                    .setInputData(data
                            .putStringArray("path", scanPaths)
                            .build()
                    ).build()
            if (callback != null) {
                callbacks[scanWorker.id] = callback
            }
            // getInstance() without a context relies on WorkManager already being initialized for
            // the process.
            WorkManager.getInstance().enqueue(scanWorker)
        }
    }

    override fun doWork(): Result {
        val paths = inputData.getStringArray("path")
        applicationContext.sendBroadcast(Intent("com.talmetix.android.intent.action.ACTION_BOOK_SCANNER_STARTED"))
        // The empty array produced by scanFile for "scan everything" lands in the else branch.
        if (paths != null && paths.isNotEmpty()) {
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
            // One slot per storage location, filled in map order; for example, three locations
            // give a three-element array handled by one scan.
            val scanArray = Array(items.size) { "" }
            items.forEach { item ->
                item.value.run {
                    scanArray[i] = path
                    i++
                }
            }
            scan(scanArray)
        }
        // Each request's callback is kept under its work id, so only this worker's caller is told.
        callbacks.remove(id)?.onScanCompleted("", null)
        applicationContext.sendBroadcast(Intent("com.talmetix.android.intent.action.ACTION_BOOK_SCANNER_FINISHED"))
        // Success is returned even when a scan hit a RemoteException, because those are caught and
        // only printed.
        return Result.success()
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

    /**
     * On RemoteException the scanner and lock are released and null is returned.
     */
    private fun scanFile(path: String): Uri? {
        wakeLock.acquire()
        val scanner = createScanner()
        val uri: Uri? = try {
            scanner.scanSingleFile(path)
        } catch (e: RemoteException) {
            e.printStackTrace()
            scanner.release()
            wakeLock.release()
            return null
        }
        scanner.release()
        wakeLock.release()
        return uri
    }

    private fun createScanner(): AbstractBookScanner {
        val container = BookFormatContainer.get(applicationContext)
        // applicationContext is passed because a Worker is not itself a Context, unlike the
        // IntentService version.
        return RealmBookScanner(applicationContext, container)
    }
}
