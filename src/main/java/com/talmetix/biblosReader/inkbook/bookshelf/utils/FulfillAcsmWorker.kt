/*
 * Runs a WorkManager job that fulfils one ACSM file: it finds the book row whose path matches the
 * input, loads the ACSM bytes from the web or local storage, and passes them to the DRM processor
 * for the fulfil, download and notify workflows. Each status change is written to the provider
 * through ContentProviderHelper and shown as a notification by publishProgress, with text from
 * getLocalizedMessage. doWork blocks on a shared monitor until the listener's onFinished sets
 * is_finished, while the onError callbacks set is_error and detail. Those flags decide whether the
 * ACSM entry and its file are deleted or the row is marked with status 16.
 */
package com.talmetix.biblosReader.inkbook.bookshelf.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.Patterns

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.work.Data
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.talmetix.android.adobe.rmsdk.dpdrm.DRMProcessor
import com.talmetix.android.adobe.rmsdk.dpdrm.dpdrm
import com.talmetix.android.adobe.shared.drm.FulfillmentManager
import com.talmetix.android.adobe.shared.drm.acsm.ACSMParser
import com.talmetix.android.inkbook.bookshelf.shared.BookStoreHelper
import com.talmetix.android.providers.shared.books.BookStore
import com.talmetix.android.providers.shared.books.metadata.Book
import com.talmetix.android.shared.io.ByteStreams
import com.talmetix.android.shared.io.Files
import com.talmetix.android.shared.util.SystemUtil
import com.talmetix.biblosReader.R
import com.talmetix.biblosReader.adobe.drm.service.ContentProviderHelper
import com.talmetix.biblosReader.adobe.drm.service.FulfillmentFileObserver
import com.talmetix.biblosReader.adobe.drm.service.OnDRMProcessorListenerImpl

import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.EnumSet

/**
 * Runs synchronously on a WorkManager background thread, so blocking in doWork is allowed.
 */
class FulfillAcsmWorker(val context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    private var mResolver: ContentResolver = context.contentResolver

    companion object{
        const val WORKER_INPUT_FILE_KEY = "input_file"
        const val WORKER_ERROR_RESULT_KEY = "worker_result_error"

        private const val TAG = "FullfileAcsmTask"
    }

    /**
     * Resolved on first use, and only needed by the cancel call in publishProgress.
     */
    private val notificationManager by lazy {
        ContextCompat.getSystemService(
            context,
            NotificationManager::class.java
        ) as NotificationManager
    }

    /**
     * Set in doWork before the DRM listener is reset, so the callbacks and publishProgress can
     * read it afterwards.
     */
    lateinit var book: Book

    /**
     * is_error, is_finished and detail are shared between the worker thread and the DRM callbacks,
     * and are guarded by mutex.
     */
    private var is_error = false
    private var is_finished = false
    /**
     * Holds the DRM error text from onError until publishProgress uses it and then clears it back
     * to empty.
     */
    private var detail = ""

    private val parser: ACSMParser = ACSMParser()
    /**
     * Acts both as a lock and as the monitor that doWork waits on and onFinished notifies.
     */
    private val mutex = Object()

    override fun doWork(): Result {
        val fileObserver = FulfillmentFileObserver(FulfillmentManager.Request.getDefaultDestinationUri())
        // The listener is the only thing that ends the wait in doWork, so every workflow must
        // finish by calling onFinished.
        val drm = OnDRMProcessorListenerImpl(context, object : OnDRMProcessorListenerImpl.OnDRMProcessorListenerImplListener{
            override fun onError() {
                synchronized(mutex) { is_error = true }
            }

            // Records the error text first, so that publishProgress can pick a message or delete
            // the book row for this failure.
            override fun onError(id: Long, status: Int, reason: Int, detail: String) {
                synchronized(mutex) {
                    is_error = true
                    this@FulfillAcsmWorker.detail = detail
                    publishProgress(id, status.toLong(), reason.toLong())
                }
            }

            override fun onFinished() {
                synchronized(mutex) {
                    // Setting the flag before notifyAll lets the waiting loop exit even if the
                    // notify arrives before the worker starts waiting.
                    is_finished = true
                    mutex.notifyAll()
                }
            }
        }
        )
        val proc = DRMProcessor.createDRMProcessor(drm)
        proc.setOnDRMProcessorListener(drm)

        val inputFile = inputData.getString(WORKER_INPUT_FILE_KEY)

        // The input data must carry WORKER_INPUT_FILE_KEY, because the !! throws when it is
        // missing.
        val cursor = mResolver.query(BookStore.Books.CONTENT_URI, null, "path equalTo ?", arrayOf(inputFile!!), null)
        cursor?.use {
                it.moveToFirst()
                // The Book is built from the cursor's current row after moveToFirst.
                book = Book(cursor)

                if (book == null) {
                    val values = ContentValues(2)
                    values.put("reason", 1002)
                    values.put("status", 16)
                    return Result.failure(toData(1002))
                }

                // The flags are cleared before any workflow starts, so callbacks from this run
                // alone decide the outcome.
                is_error = false
                is_finished = false

                drm.reset(book.id)

                val updateValues = ContentValues(1)
                updateValues.put("status", 2)
                ContentProviderHelper.update(mResolver, book.id, updateValues)
                // Status 2 shows the "start processing" message with the running icon.
                publishProgress(book.id, 2L)

                // With no activations the DRM processor cannot fulfil, so the row is paused with
                // reason 1005, which maps to "waiting for account".
                if (proc.activations.isEmpty()) {
                    val values = ContentValues(2)
                    values.put("reason", 1005)
                    values.put("status", 4)
                    ContentProviderHelper.update(mResolver, book.id, values)
                    publishProgress(book.id, 4L, 1005L)
                    proc.release()
                    return Result.failure(toData(1005))
                }

                // Without network the row is paused (status 4) with reason 2, which shows the
                // "waiting for network" text.
                if (!SystemUtil.isNetworkConnectionAvailable(context)) {
                    val values = ContentValues(2)
                    values.put("reason", 2)
                    values.put("status", 4)
                    ContentProviderHelper.update(mResolver, book.id, values)
                    publishProgress(book.id, 4L, 2L)
                    proc.release()
                    return Result.failure(toData(2))
                }

                var content: ByteArray? = null

                // A book URI that matches a web URL is downloaded in full. Any other URI is read
                // as a local file path.
                if (Patterns.WEB_URL.matcher(book.uri.toString()).matches()) { //Web file
                    try {
                        val url = URL(book.uri.toString())
                        val urlConnection = url.openConnection() as HttpURLConnection
                        try {
                            // Any non-200 reply is turned into an IOException, so that it reaches
                            // the catch below with reason 1004.
                            if (urlConnection.responseCode == HttpURLConnection.HTTP_OK) {
                                val inputStream = urlConnection.inputStream
                                try {
                                    content = ByteStreams.toByteArray(inputStream)
                                } finally {
                                    inputStream.close()
                                }
                            } else {
                                throw IOException("HTTP " + urlConnection.responseCode)
                            }
                        } finally {
                            urlConnection.disconnect()
                        }
                    } catch (e: Exception) {
                        // Any download failure marks the row as an error (16) with reason 1004,
                        // and the processor is released before returning.
                        e.printStackTrace()
                        val values = ContentValues(2)
                        values.put("reason", 1004)
                        values.put("status", 16)
                        ContentProviderHelper.update(mResolver, book.id, values)
                        publishProgress(book.id, 16L, 1004L)
                        proc.release()
                        return Result.failure(toData(1004))
                    }
                } else { //Local file
                    try {
                        // A file that can't be read marks the row as status 16 with reason 1002,
                        // which is shown as a data error.
                        val file = File(book.uri.path)
                        content = Files.toByteArray(file)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        val values = ContentValues(2)
                        values.put("reason", 1002)
                        values.put("status", 16)
                        ContentProviderHelper.update(mResolver, book.id, values)
                        publishProgress(book.id, 16L, 1002L)
                        proc.release()
                        return Result.failure(toData(1002))
                    }
                }

                //Open Acsm file if there is no title in the Book's Database
                if (TextUtils.isEmpty(book.title)) {
                    val input = ByteArrayInputStream(content)
                    try {
                        val token = parser.parse(input)
                        if (token != null) {
                            val values = ContentValues(1)
                            values.put("title", token.resourceItemInfo.metadata.title.value)
                            ContentProviderHelper.update(mResolver, book.id, values)
                        }
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }

                    try {
                        input.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }

                // The observer watches the default fulfilment destination only while the workflows
                // run, and it is stopped after the wait ends.
                fileObserver.startWatching()

                val currentWorkflows = EnumSet.of(
                    dpdrm.DRMWorkflow.DW_FULFILL,
                    dpdrm.DRMWorkflow.DW_DOWNLOAD,
                    dpdrm.DRMWorkflow.DW_NOTIFY
                )

                try {
                    // The same workflow set is passed to both init and start, and the ACSM bytes
                    // are handed over at init.
                    proc.initWorkflows(currentWorkflows, content)
                    proc.startWorkflows(currentWorkflows)
                    synchronized(mutex) {
                        try {
                            // Block until the DRM listener reports the workflow as finished
                            while (!is_finished) {
                                mutex.wait()
                            }
                        } catch (e: InterruptedException) {
                            // An interrupt is counted as a failure, so the row is later marked
                            // with status 16.
                            is_error = true
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // If init or start throws, the error flag is set and the code skips straight
                    // to cleanup.
                    is_error = true
                }

                fileObserver.stopWatching()

                if (!is_error) {
                    val values = ContentValues(2)
                    values.put("status", 8)
                    // On success the provider record is removed and the success notification (8)
                    // is posted before the ACSM entry is deleted.
                    ContentProviderHelper.remove(mResolver, book.id)
                    publishProgress(book.id, 8L)

                    //Remove the ACSM entry and its file
                    BookStoreHelper.delete(mResolver, book)

                    // The path comes from the in-memory Book, which is still readable after the
                    // row has been deleted.
                    val filePath = book.path
                    File(filePath).delete()

                } else {
                    val values = ContentValues(2)
                    // The error status is written to the row here, while the error reason was
                    // already shown by onError through publishProgress.
                    values.put("status", 16)
                    ContentProviderHelper.update(mResolver, book.id, values)
                }

                proc.release()

                // Success is returned for both outcomes, so the result of the workflow is recorded
                // only in the row status.
                return Result.success()

        }

        // Reached only when the query returns a null cursor.
        return Result.failure(toData(1002))
    }

    /**
     * Carries the reason code to whoever observes the work result, under WORKER_ERROR_RESULT_KEY.
     */
    private fun toData(errorCode: Int): Data {
        return Data.Builder()
            .putInt(WORKER_ERROR_RESULT_KEY, errorCode)
            .build()
    }


    /**
     * values holds the book id, then the status, then an optional reason, for example (id, 4,
     * 1005).
     */
    private fun publishProgress(vararg values: Long) {
        // A pending DRM detail replaces the earlier notification for this book id.
        if (detail != "") {
            notificationManager.cancel(values[0].toInt())

            // For these expiry, loan and already-fulfilled errors the book row is deleted and no
            // notification is posted.
            if(detail.startsWith("W_ADEPT_CORE_EXPIRED") || detail.startsWith("E_ADEPT_REQUEST_EXPIRED") || detail.startsWith("W_ADEPT_CORE_LOAN_NOT_ON_RECORD") || detail.startsWith("E_LIC_ALREADY_FULFILLED_BY_ANOTHER_USER")) {
                mResolver.delete(BookStore.Books.getContentUri(book.id!!), null, null)
                return
            }
        }
        val notify = NotificationCompat.Builder(
            context,
            "biblos_channel_services"
        )
            .setContentTitle(context.getString(R.string.notification_title))

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The Long status is mapped to an icon. For example, 16 picks the info icon, and so
            // does any value not listed.
            when (values[1].toString().toInt()) {
                2 -> notify.setSmallIcon(R.drawable.ic_status_runing)
                4 -> notify.setSmallIcon(R.drawable.ic_status_paused)
                8 -> notify.setSmallIcon(R.drawable.ic_status_succesful)
                16 -> notify.setSmallIcon(R.drawable.ic_notif_info)
                else -> notify.setSmallIcon(R.drawable.ic_notif_info)
            }
        } else {
            notify.setSmallIcon(R.mipmap.ic_launcher)
        }

        // With only id and status the reason defaults to 0, so statuses 4 and 16 fall to the
        // "unknown reason" text.
        val message = if (values.size == 2)
            getLocalizedMessage(book, values[1].toString().toInt(), 0) else
            getLocalizedMessage(book, values[1].toString().toInt(), values[2].toString().toInt())

        notify.setContentText(message)

        val mNotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Android O and later require a channel. Creating one with an existing id only updates it,
        // so repeating this on every call is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_MIN
            val notificationChannel = NotificationChannel("biblos_channel_services", "FulFillWorker", importance)
            notify.setChannelId("biblos_channel_services")
            notify.setOngoing(false)
            mNotificationManager.createNotificationChannel(notificationChannel)
        }

        // The book id is used as the notification id, so each new status replaces the last one for
        // that book.
        mNotificationManager.notify(values[0].toInt(), notify.build())
        detail = ""
    }

    private fun getLocalizedMessage(book: Book, status: Int, reason: Int): String{
        var result: String? = null

        // Only statuses 1, 2, 4, 8 and 16 give a message. Any other value leaves result null, and
        // the !! below throws.
        when(status){
            1 -> result = context.getString(R.string.fulfillment_item_added)
            2 -> result = context.getString(R.string.fulfillment_start_processing_item)
            4 -> {
                val builder = StringBuilder()
                builder.append(context.getString(R.string.fulfillment_paused))

                when(reason){
                    2 -> builder.append(context.getString(R.string.reason_waitng_for_network))
                    1005 -> builder.append(context.getString(R.string.reason_waitng_for_account))
                    else -> builder.append(context.getString(R.string.reason_unknown))
                }

                result = builder.toString()
            }
            8 -> result = context.getString(R.string.fulfillment_successfull)
            16 -> {
                val builder = StringBuilder()
                builder.append(context.getString(R.string.fulfillment_error))

                when(reason){
                    1002 -> builder.append(context.getString(R.string.reason_data_error))
                    // Reason 1003 appends the raw DRM detail text, which publishProgress clears
                    // only after the message is built.
                    1003 -> builder.append(detail)
                    1004 -> builder.append(context.getString(R.string.reason_data_error))
                    else -> builder.append(context.getString(R.string.reason_unknown))
                }

                result = builder.toString()
            }
        }

        // Every "?" is replaced by the title, or by the URI path when the title is empty. For
        // example, "Error: ?" with title "Dune" gives "Error: Dune".
        return result!!.replace("?", if(TextUtils.isEmpty(book.title)) book.uri.path!! else book.title)
    }
}
