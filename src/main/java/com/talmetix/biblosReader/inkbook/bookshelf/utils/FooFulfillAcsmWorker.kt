/*
 * Fulfils a book described by an ACSM record in a background job. It finds the book by the path
 * given in the input data, reads the ACSM bytes over HTTP or from a local file, and runs the
 * fulfil, download and notify DRM workflows on a DRMProcessor. The processor's callback listener
 * is turned into a suspending wait with suspendCoroutine. After that the worker either removes the
 * book record and its file or updates its status, then waits for a scan of the Books directory on
 * external storage. The processor is released before every Result that doWork returns.
 */
package com.talmetix.biblosReader.inkbook.bookshelf.utils

import android.app.NotificationManager
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.text.TextUtils
import android.util.Patterns

import androidx.core.util.Pair
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.talmetix.android.adobe.rmsdk.dpdrm.DRMProcessor
import com.talmetix.android.adobe.rmsdk.dpdrm.dpdrm
import com.talmetix.android.adobe.shared.drm.acsm.ACSMParser
import com.talmetix.android.adobe.shared.drm.acsm.metadata.FulfillmentToken
import com.talmetix.android.inkbook.bookshelf.shared.BookStoreHelper
import com.talmetix.android.providers.shared.books.scanner.BookScannerConnection
import com.talmetix.android.shared.io.ByteStreams
import com.talmetix.android.shared.io.Files
import com.talmetix.android.shared.util.SystemUtil
import com.talmetix.biblosReader.adobe.drm.service.ContentProviderHelper
import com.talmetix.biblosReader.books.scanner.service.BookScannerWorker

import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.EnumSet

import kotlinx.coroutines.runBlocking
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Each instance owns its own DRMProcessor, created when the worker is constructed, so the
 * processor lives for one run of doWork.
 */
class FooFulfillAcsmWorker  (context: Context, workerParams: WorkerParameters) :
  Worker(context, workerParams) {
        private val resolver: ContentResolver
        private val notificationManager: NotificationManager
        private val drmProcessor = DRMProcessor.createDRMProcessor(null)
        private val parser: ACSMParser
        private var detail = ""

    init {
        resolver = context.contentResolver
        notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        parser = ACSMParser()
    }

    /**
     * Runs on the worker's thread and blocks it until the DRM workflows and the follow-up scan
     * have reported back. It returns failure when there are no activations, no network, a non-200
     * HTTP response or a read exception. Once the workflows run, it returns success even if they
     * reported errors.
     */
    override fun doWork(): Result = runBlocking {
            val path = inputData.getString(INPUT_BOOK_KEY)
            // The book is looked up by the path passed in the input data under INPUT_BOOK_KEY.
            val book = BookStoreHelper.getBook(resolver, path)

            // Check if activation succes.
            if (drmProcessor.activations.isEmpty())
                return@runBlocking (Result.failure().also { drmProcessor.release() })

            // Check if network is connected.
            if (!SystemUtil.isNetworkConnectionAvailable(applicationContext))
                return@runBlocking (Result.failure().also { drmProcessor.release() })

            // Load acsm content in memory
            var acsmByte: ByteArray? = null
            // A URI that matches the web URL pattern, such as an https address, is downloaded. Any
            // other URI is read as a local file from its path component.
            if (Patterns.WEB_URL.matcher(book.uri.toString()).matches()) {
                try {
                    val url = URL(book.uri.toString())
                    val connection = url.openConnection() as HttpURLConnection
                    try {
                        // Only a 200 response is accepted. Any other code, including redirect
                        // codes, ends the work as a failure.
                        if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                            val `is` = connection.inputStream
                            acsmByte = `is`.use { ByteStreams.toByteArray(it) }
                        } else {
                            return@runBlocking (Result.failure().also { drmProcessor.release() })
                        }
                    } finally {
                        // Disconnecting in finally covers both the successful read and the early
                        // failure return above.
                        connection.disconnect()
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    return@runBlocking (Result.failure().also { drmProcessor.release() })
                }
            } else {
                try {
                    acsmByte = Files.toByteArray(File(book.uri.path))
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    return@runBlocking (Result.failure().also { drmProcessor.release() })
                }
            }

            // Parse the acsm content when the book has no title.
            if (TextUtils.isEmpty(book.title)) {
                // The ACSM is parsed only when the stored title is empty. Parse errors are printed
                // and ignored, so fulfilment goes on either way.
                val acsmStream = ByteArrayInputStream(acsmByte)
                try {
                    val fulfillmentToken = parser.parse(acsmStream) as FulfillmentToken
                } catch (ex: java.lang.Exception) {
                    ex.printStackTrace()
                }

                try {
                    acsmStream.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }

            // The size of this set, three, is the number of finished workflows that counts as
            // complete in workflowsDone below.
            val set = EnumSet.of(
                    dpdrm.DRMWorkflow.DW_FULFILL,
                    dpdrm.DRMWorkflow.DW_DOWNLOAD,
                    dpdrm.DRMWorkflow.DW_NOTIFY
            )

            // The result pair holds the reported errors in first and the finished workflows in
            // second.
            val result = suspendCoroutine<Pair<ArrayList<Pair<dpdrm.DRMWorkflow?, String>>, ArrayList<dpdrm.DRMWorkflow>>> { continuation ->
                val drmWorkflowError: ArrayList<Pair<dpdrm.DRMWorkflow?, String>> = arrayListOf()
                val drmWorkflowDone: ArrayList<dpdrm.DRMWorkflow> = arrayListOf()
                // This flag stops the continuation from being resumed twice, because a second
                // resume would throw IllegalStateException.
                var resumed = false

                drmProcessor.setOnDRMProcessorListener(object : DRMProcessor.OnDRMProcessorListener {
                    override fun reportFollowUpURL(workflow: dpdrm.DRMWorkflow?, url: String?) {
                    }

                    override fun reportWorkflowProgress(workflow: dpdrm.DRMWorkflow, status: String?, progress: Double) {
                    }

                    // Errors are only collected here. Resuming waits for the next workflowsDone
                    // call, which then ends the wait whether or not all three workflows have
                    // finished.
                    override fun reportWorkflowError(workflow: dpdrm.DRMWorkflow?, errorcode: String) {
                        drmWorkflowError.add(Pair(workflow, errorcode))
                    }

                    // Calls can add up. For example, a call with FULFILL and then one with
                    // DOWNLOAD and NOTIFY bring the count to 3, and only the second call resumes.
                    override fun workflowsDone(workflows: EnumSet<dpdrm.DRMWorkflow>, fullfillmentToken: ByteArray?) {
                        drmWorkflowDone.addAll(workflows.toList())

                        // Resume once every workflow finished or any of them failed
                        if (!resumed && (drmWorkflowDone.size == set.size || drmWorkflowError.isNotEmpty())) {
                            resumed = true
                            continuation.resume(Pair(drmWorkflowError, drmWorkflowDone))
                        }
                    }
                })
                // The listener is installed before the workflows are initialised and started, so
                // callbacks arising from them reach it.
                drmProcessor.initWorkflows(set, acsmByte)
                drmProcessor.startWorkflows(set)
            }

            // With no error reported the book record and its file at book.path are removed. On
            // error they stay, marked with status 16, so the book can be fulfilled again.
            if (result.first!!.isEmpty()) {
                ContentProviderHelper.remove(resolver, book.id)
                BookStoreHelper.delete(resolver, book)
                File(book.path).delete()
            } else {
                ContentProviderHelper.update(resolver, book.id, ContentValues(1).apply { put("status", 16) })
            }

            // Released only after the workflow result has been handled, and before the scan wait.
            drmProcessor.release()

            // Scan sd card for new files
            suspendCoroutine<Boolean> { continuation ->
                BookScannerWorker.scanFile(
                    arrayOf(
                        Environment.getExternalStorageDirectory().path + File.separator + "Books"
                    ),
                    object : BookScannerConnection.OnBookScannerConnectionListener {
                        override fun onBookScannerConnected() {}
                        // The first reported completion ends the wait. Its path and uri are not
                        // used.
                        override fun onScanCompleted(path: String, uri: Uri?) {
                            continuation.resume(true)
                        }
                    }
                )
            }

            // Success here does not mean fulfilment succeeded. Workflow errors show up only in the
            // status update above.
            Result.success()
        }

        suspend fun scanBooks() {
            }

    companion object{
        /**
         * Input data key whose value is the book path looked up at the start of doWork.
         */
        const val INPUT_BOOK_KEY = "input_book_path"

        private const val TAG = "FooFulfillAcsmWorker"
    }
}
