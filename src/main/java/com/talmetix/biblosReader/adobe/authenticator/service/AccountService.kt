/*
 * Signs users in and out of a DRM service and syncs their cloud library to the device, exposed
 * through the IMidiapolisAccountService binder returned from onBind. Each binder call makes its
 * own DRMProcessor, runs the DRM workflows it needs, and blocks the calling thread with
 * runBlocking and suspendCoroutine until the listener has seen every started workflow finish or
 * fail. It then releases the processor. Results go back as AccountManager-style Bundles or as a
 * SyncResult. logOut and performSync share state in two places: the "sync_pref" SharedPreferences,
 * keyed by account name and type, and the CloudSync folder under the fulfilled-book path. During a
 * sync, createNotification must run before updateNotification, because both post under one
 * notification ID.
 */
package com.talmetix.biblosReader.adobe.authenticator.service

import android.accounts.Account
import android.accounts.AccountManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.SyncResult
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.util.Pair
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.talmetix.android.adobe.rmsdk.RMSDKConfiguration
import com.talmetix.android.adobe.rmsdk.dpdrm.Activation
import com.talmetix.android.adobe.rmsdk.dpdrm.DRMProcessor
import com.talmetix.android.adobe.rmsdk.dpdrm.dpdrm.DRMWorkflow
import com.talmetix.android.adobe.rmsdk.dplib.Library
import com.talmetix.android.adobe.shared.library.ContentRecordStore
import com.talmetix.android.midiapolis.shared.service.IMidiapolisAccountService
import com.talmetix.android.providers.shared.books.BookStore
import com.talmetix.android.providers.shared.books.scanner.BookScannerConnection
import com.talmetix.android.shared.util.SystemUtil
import com.talmetix.biblosReader.R
import com.talmetix.biblosReader.books.scanner.service.BookScannerWorker
import com.talmetix.biblosReader.inkbook.bookshelf.utils.fulfill
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.EnumSet
import java.util.Locale
import java.util.TimeZone
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.runBlocking

/**
 * The service holds no per-call state: each binder method builds its processor, listener and
 * result locally, and the only shared member is the lazily created notification manager.
 */
class AccountService : Service() {
    companion object {
        val TAG: String = AccountService::class.java.simpleName
        private const val SYNC_CHANNEL_ID = "biblos_sync_channel"
        /**
         * This single ID makes updateNotification replace the notification posted by
         * createNotification instead of adding a second one.
         */
        private const val SYNC_NOTIFICATION_ID = 435
        const val PREFERENCES_NAME = "sync_pref"
        /**
         * This action and BIBLOS_SYNC_END are sent with sendBroadcastSync at the start of
         * performSync and on each of its normal returns, so local receivers run before the sync
         * continues.
         */
        private const val BIBLOS_SYNC_START = "biblos_account_sync_started"
        private const val BIBLOS_SYNC_END = "biblos_account_sync_ended"
    }

    /**
     * This is resolved on first use, which is after the service has a context, so
     * applicationContext is available here.
     */
    private val notificationManager: NotificationManagerCompat by lazy {
        (NotificationManagerCompat.from(applicationContext))
    }

    /**
     * Every bind gets the same stub instance, whatever the intent.
     */
    override fun onBind(intent: Intent): IBinder {
        return accountService.asBinder()
    }

    /**
     * Builds the directory by appending "CloudSync" to fulfilledBookPath with no separator, so a
     * path like "/books/" gives "/books/CloudSync". FileWriter does not create that folder; if it
     * is missing, the IOException is caught and only printed.
     */
    private fun writeSyncLogFile(fileContents: String) {
        try {
            val defaultConfiguration: RMSDKConfiguration =
                RMSDKConfiguration.getDefaultConfiguration()
            val directory =
                defaultConfiguration.fulfilledBookPath + "CloudSync"
            val file = File(directory, "sync_log.txt")

            // FileWriter opened this way truncates any existing sync_log.txt, so each call
            // replaces the previous contents.
            val writer = FileWriter(file)
            writer.write(fileContents)
            writer.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Its methods run on the caller's binder thread, and runBlocking holds that thread until the
     * DRM workflows report back.
     */
    private val accountService = object : IMidiapolisAccountService.Stub() {

        // Returns a result Bundle. An empty login or password fails at once with code 7, and no
        // network fails with code 3. Otherwise it runs the activate, sign-in and credential-list
        // workflows and reports either the newest activation or the first workflow error.
        private fun authorize(login: String, password: String, authProvider: String) = runBlocking {
            val processor = DRMProcessor.createDRMProcessor(null)

            // The credential check comes before the network check, so empty input offline still
            // yields code 7, not 3.
            if (login.isEmpty() || password.isEmpty()) {
                val bundle = Bundle()
                bundle.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false)
                bundle.putInt(AccountManager.KEY_ERROR_CODE, 7)
                processor.release()
                return@runBlocking bundle
            }

            if (!SystemUtil.isNetworkConnectionAvailable(this@AccountService)) {
                val bundle = Bundle()
                bundle.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false)
                bundle.putInt(AccountManager.KEY_ERROR_CODE, 3)
                processor.release()
                return@runBlocking bundle
            }

            // The processor is reset before it starts the workflows and again after they finish,
            // so no workflow state outlives this call.
            processor.reset()

            // This is a var because initSignInWorkflow may return a different set. The listener
            // compares its counts against whatever set is current when a callback arrives.
            var workflows = EnumSet.of(
                DRMWorkflow.DW_ACTIVATE,
                DRMWorkflow.DW_AUTH_SIGN_IN,
                DRMWorkflow.DW_GET_CREDENTIAL_LIST
            )

            // Resolves to a pair of (failed workflow with its error string) entries and completed
            // workflows. The coroutine resumes when the two counts together reach workflows.size.
            val drmActivationWorkflowResults =
                suspendCoroutine<Pair<ArrayList<Pair<DRMWorkflow?, String>>, ArrayList<DRMWorkflow?>>> { cont ->
                    val errorWorkflows = ArrayList<Pair<DRMWorkflow?, String>>()
                    val doneWorkflows = ArrayList<DRMWorkflow?>()

                    // Resumes once every started workflow has either finished or failed
                    processor.setOnDRMProcessorListener(object : DRMProcessor.OnDRMProcessorListener {
                        override fun reportWorkflowError(workflow: DRMWorkflow, errorCode: String) {
                            errorWorkflows.add(Pair(workflow, errorCode))

                            // For example, if initSignInWorkflow returns three workflows and two
                            // finish, the third report, whether a finish or a failure, makes the
                            // total 3 and resumes the coroutine.
                            if (doneWorkflows.size + errorWorkflows.size == workflows.size) {
                                cont.resume(Pair(errorWorkflows, doneWorkflows))
                            }
                        }

                        // One callback may report several workflows at once, so all of them are
                        // added before the count check.
                        override fun workflowsDone(workflow: EnumSet<DRMWorkflow>, data: ByteArray?) {
                            doneWorkflows.addAll(workflow.toList())

                            if (doneWorkflows.size + errorWorkflows.size == workflows.size) {
                                cont.resume(Pair(errorWorkflows, doneWorkflows))
                            }
                        }

                        override fun reportFollowUpURL(workflow: DRMWorkflow?, url: String?) {}

                        override fun reportWorkflowProgress(workflow: DRMWorkflow?, title: String?, progress: Double) {}
                    })

                    // The reassignment happens before startWorkflows, so the listener already
                    // counts against the set that actually runs.
                    workflows = processor.initSignInWorkflow(
                        workflows,
                        authProvider,
                        login,
                        password
                    )

                    processor.startWorkflows(workflows)
                }

            // Only the error list decides the outcome; the done list is not read after this point.
            val errorWorkflows = drmActivationWorkflowResults.first!!

            processor.reset()

            val resultData = Bundle()

            // On success the account name is activation.username. activation.userID is stored both
            // as the token and under "userID", the key logOut and performSync later read with
            // getUserData.
            if (errorWorkflows.isEmpty()) {
                resultData.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, true)
                val lst = processor.activations
                // last() takes the final entry of processor.activations as the one just signed in.
                val activation: Activation = lst.last()
                resultData.putString(AccountManager.KEY_AUTHTOKEN, activation.userID)
                resultData.putString(AccountManager.KEY_ACCOUNT_NAME, activation.username)
                resultData.putString("userID", activation.userID)
            } else {
                // Only the first error is reported. KEY_USERDATA holds that workflow's numeric
                // value, and KEY_ERROR_MESSAGE holds its error string.
                resultData.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false)
                resultData.putInt(AccountManager.KEY_ERROR_CODE, 9)
                resultData.putInt(AccountManager.KEY_USERDATA, errorWorkflows[0].first!!.value)
                resultData.putString(AccountManager.KEY_ERROR_MESSAGE, errorWorkflows[0].second)
            }

            processor.release()
            resultData
        }

        // If an existing activation's userID equals account.name, it returns that userID at once
        // without any network work. Otherwise it signs in again with the password AccountManager
        // stores for the account.
        override fun getAuthToken(account: Account, option: Bundle): Bundle {
            val processor = DRMProcessor.createDRMProcessor(null)
            val activation = processor.activations.find { it.userID == account.name }

            activation?.let {
                val bundle = Bundle()
                bundle.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, true)
                bundle.putString(AccountManager.KEY_AUTHTOKEN, it.userID) // UserId as token?
                processor.release()
                return bundle
            }

            val accountData = account.name
            val password = AccountManager.get(this@AccountService).getPassword(account)
            // The option Bundle may choose the provider; if it is absent, "AdobeID" is used, the
            // same default as in logIn.
            val authProvider = option.getString(
                "authProvider",
                "AdobeID"
            )

            return authorize(accountData, password, authProvider)
        }

        override fun getAuthTokenType(): String {
            return applicationContext.getString(R.string.midiapolis_auth_token_type)
        }

        // Delegates to authorize with the same "AdobeID" default for the provider.
        override fun logIn(login: String, password: String, option: Bundle) =
            authorize(login, password, option.getString("authProvider", "AdobeID"))

        // When an activation matches the stored "userID", it first runs the deactivate workflow,
        // which needs the network. It then clears the sync preferences, the downloaded files and
        // the content and book records. With no matching activation, it goes straight to the local
        // cleanup, even when offline.
        override fun logOut(account: Account, option: Bundle) = runBlocking {
            val processor = DRMProcessor.createDRMProcessor(null)
            val userID = AccountManager.get(applicationContext).getUserData(account, "userID")

            val activation = processor.activations.firstOrNull { it.userID == userID }

            // Being offline only blocks logout when there is an activation to deactivate; in that
            // case nothing local is cleared.
            if (activation != null) {
                if (!SystemUtil.isNetworkConnectionAvailable(this@AccountService)) {
                    val bundle = Bundle()
                    bundle.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false)
                    bundle.putInt(AccountManager.KEY_ERROR_CODE, 3)
                    processor.release()
                    return@runBlocking bundle
                }

                processor.reset()

                // This is a var for the same reason as in authorize: initDeactivateWorkflow may
                // return the set that is actually started.
                var workflows: EnumSet<DRMWorkflow> = EnumSet.of(
                    DRMWorkflow.DW_DEACTIVATE
                )

                val drmActivationWorkflowResults =
                    suspendCoroutine<Pair<ArrayList<Pair<DRMWorkflow?, String>>, ArrayList<DRMWorkflow?>>> { cont ->
                        val errorWorkflows = ArrayList<Pair<DRMWorkflow?, String>>()
                        val doneWorkflows = ArrayList<DRMWorkflow?>()

                        // Resumes once every started workflow has either finished or failed
                        processor.setOnDRMProcessorListener(object : DRMProcessor.OnDRMProcessorListener {
                            override fun reportWorkflowError(
                                workflow: DRMWorkflow,
                                errorCode: String
                            ) {
                                errorWorkflows.add(Pair(workflow, errorCode))

                                if (doneWorkflows.size + errorWorkflows.size == workflows.size) {
                                    cont.resume(Pair(errorWorkflows, doneWorkflows))
                                }
                            }

                            override fun workflowsDone(
                                workflow: EnumSet<DRMWorkflow>,
                                data: ByteArray?
                            ) {
                                doneWorkflows.addAll(workflow.toList())

                                if (doneWorkflows.size + errorWorkflows.size == workflows.size) {
                                    cont.resume(Pair(errorWorkflows, doneWorkflows))
                                }
                            }

                            override fun reportFollowUpURL(workflow: DRMWorkflow?, url: String?) {}

                            override fun reportWorkflowProgress(workflow: DRMWorkflow?, title: String?, progress: Double) {}
                        })

                        // Deactivation sends the account name and the stored password along with
                        // the activation being removed.
                        workflows = processor.initDeactivateWorkflow(
                            workflows,
                            activation,
                            account.name,
                            AccountManager.get(this@AccountService).getPassword(account)
                        )

                        processor.startWorkflows(workflows)
                    }

                val errorWorkflows = drmActivationWorkflowResults.first!!

                // A failed deactivation returns before any local cleanup, so the account's files
                // and records stay in place.
                if (errorWorkflows.isNotEmpty()) {
                    val bundle = Bundle()
                    bundle.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false)
                    bundle.putInt(AccountManager.KEY_ERROR_CODE, 9)
                    bundle.putInt(AccountManager.KEY_USERDATA, errorWorkflows[0].first!!.value)
                    bundle.putString(AccountManager.KEY_ERROR_MESSAGE, errorWorkflows[0].second)
                    processor.release()
                    return@runBlocking bundle
                }
            }

            // These keys match the ones performSync writes, so the next sync after a new login
            // starts from a zero timestamp.
            val settings = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
            val lastSync = "${account.name}@${account.type}/last_sync"
            val lastSyncLog = "${account.name}@${account.type}/last_sync_log"

            settings.edit()
                .remove(lastSync)
                .remove(lastSyncLog)
                .apply()

            val defaultConfiguration = RMSDKConfiguration.getDefaultConfiguration()
            // Only plain files directly inside the folder are deleted; subfolders and their
            // contents stay. listFiles() returns null for a missing folder, so nothing happens
            // then.
            File(defaultConfiguration.fulfilledBookPath).let { d ->
                d.listFiles()?.forEach { f ->
                    if (f.isFile) {
                        f.delete()
                    }
                }
            }

            val defaultConfiguration2 = RMSDKConfiguration.getDefaultConfiguration()
            // Empties the CloudSync folder the same way, and the same null rule applies if it does
            // not exist yet.
            val syncDir = File(defaultConfiguration2.fulfilledBookPath + "CloudSync")
            syncDir.let { d ->
                d.listFiles()?.forEach { f ->
                    if (f.isFile) {
                        f.delete()
                    }
                }
            }

            // Passing no selection asks the content record provider to delete all of its rows, not
            // only this account's.
            applicationContext.contentResolver.delete(ContentRecordStore.ContentRecord.CONTENT_URI, null, null)
            // This removes book records whose path starts with external storage plus "/Books",
            // entries in subfolders included.
            applicationContext.contentResolver.delete(BookStore.Books.CONTENT_URI, "path beginsWith ?", arrayOf(Environment.getExternalStorageDirectory().path+ File.separator+"Books"))

            processor.release()

            // Local cleanup reports success regardless of whether the DRM deactivation step ran.
            val bundle = Bundle()
            bundle.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, true)
            bundle
        }

        // Returns a SyncResult whose stats show failures: an I/O exception for no network or a
        // workflow error, and an auth exception for no activation. On success it runs the
        // sync-to-device workflow, fulfils any new requests, rescans the book folder and records
        // the sync time.
        override fun performSync(account: Account, extras: Bundle): SyncResult = runBlocking {
            LocalBroadcastManager.getInstance(this@AccountService).sendBroadcastSync(Intent(BIBLOS_SYNC_START))

            val processor = DRMProcessor.createDRMProcessor(null)
            val notificationBuilder = createNotification()
            val result = SyncResult()

            if (!SystemUtil.isNetworkConnectionAvailable(this@AccountService)) {
                // Counting an I/O exception makes result.hasError() true, so the caller sees the
                // sync as failed.
                result.stats.numIoExceptions += 1
                updateNotification(
                    notificationBuilder,
                    applicationContext.getString(R.string.reason_waitng_for_network)
                )
                LocalBroadcastManager.getInstance(this@AccountService).sendBroadcastSync(Intent(BIBLOS_SYNC_END))
                processor.release()
                return@runBlocking result
            }

            val userID = AccountManager.get(applicationContext).getUserData(account, "userID")
            val activation = processor.activations.firstOrNull { it.userID == userID }

            // The account's stored "userID" must match an activation on this processor; otherwise
            // the sync cannot run as that user.
            if (activation == null) {
                result.stats.numAuthExceptions += 1
                updateNotification(
                    notificationBuilder,
                    applicationContext.getString(R.string.reason_waitng_for_account)
                )
                LocalBroadcastManager.getInstance(this@AccountService).sendBroadcastSync(Intent(BIBLOS_SYNC_END))
                processor.release()
                return@runBlocking result
            }

            val settings = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
            val lastSync = "${account.name}@${account.type}/last_sync"
            val defaultConfiguration = RMSDKConfiguration.getDefaultConfiguration()
            val syncDir = File(defaultConfiguration.fulfilledBookPath + "CloudSync")
            var previousFileCount = 0

            // If the CloudSync folder does not exist and cannot be created, this throws instead of
            // returning a result.
            if (syncDir.exists()) {
                previousFileCount = syncDir.list().size
            } else if (!syncDir.mkdirs()) {
                throw IllegalStateException("Can't create sync directory with path:" + syncDir.path)
            }

            val library = Library.getLibrary()
            // The listener gets the shared SyncResult and the user ID, and it is registered on the
            // library before the workflow starts so it sees the library changes made by the sync.
            val ad = BiblosLibraryListener(result, applicationContext, activation.userID)

            library.addListener(ad)
            val workflowsSyncToDevice = EnumSet.of(DRMWorkflow.DW_SYNCTODEVICE)
            val drmActivationWorkflowResults =
                suspendCoroutine<Pair<ArrayList<Pair<DRMWorkflow?, String>>, ArrayList<DRMWorkflow?>>> { cont ->
                    val errorWorkflows = ArrayList<Pair<DRMWorkflow?, String>>()
                    val doneWorkflows = ArrayList<DRMWorkflow?>()
                    // With no stored timestamp the default is 0, so the first sync asks for the
                    // range from Date(0) up to now.
                    val previousTS = settings.getLong(lastSync, 0)
                    val lastSyncTS = Date(previousTS)
                    val currentSyncTS = Date(System.currentTimeMillis())
                    // The user must be set before the workflow is initialised, so the sync runs
                    // for this activation.
                    processor.setUser(activation.userID)
                    processor.setOnDRMProcessorListener(object : DRMProcessor.OnDRMProcessorListener {
                        override fun reportWorkflowError(workflow: DRMWorkflow, errorCode: String) {
                            errorWorkflows.add(Pair(workflow, errorCode))
                            // The count is compared with workflowsSyncToDevice, a one-element set,
                            // so the first report of either kind resumes the coroutine.
                            if (doneWorkflows.size + errorWorkflows.size == workflowsSyncToDevice.size) {
                                cont.resume(Pair(errorWorkflows, doneWorkflows))
                            }
                        }

                        override fun workflowsDone(workflow: EnumSet<DRMWorkflow>, data: ByteArray?) {
                            doneWorkflows.addAll(workflow.toList())
                            if (doneWorkflows.size + errorWorkflows.size == workflowsSyncToDevice.size) {
                                cont.resume(Pair(errorWorkflows, doneWorkflows))
                            }
                        }

                        override fun reportFollowUpURL(workflow: DRMWorkflow?, url: String?) {}

                        override fun reportWorkflowProgress(workflow: DRMWorkflow?, title: String?, progress: Double) {}
                    })
                    // The set returned by initSyncToDeviceWorkflow is not kept, and the original
                    // one-element set is started and counted.
                    processor.initSyncToDeviceWorkflow(
                        workflowsSyncToDevice,
                        lastSyncTS,
                        currentSyncTS,
                        true
                    )
                    processor.startWorkflows(workflowsSyncToDevice)
                }

            // Busy-waits until the library listener has finished the sync
            while (ad.isSyncRunning) { }

            // The listener is removed only after the busy-wait ends, so it stays attached for the
            // whole sync.
            library.removeListener(ad)

            val errorWorkflows = drmActivationWorkflowResults.first!!

            // Workflow errors are added to any errors the listener already recorded, so hasError
            // below covers both sources.
            result.stats.numIoExceptions += errorWorkflows.size.toLong()
            processor.reset()

            if (result.hasError()) {
                // Joins the error strings one per line; trim drops the final newline before the
                // text goes into the notification.
                val sb = StringBuilder()

                for (error in errorWorkflows) {
                    sb.append(error.second)
                    sb.append("\n")
                }
                updateNotification(notificationBuilder, sb.toString().trim())
                LocalBroadcastManager.getInstance(this@AccountService).sendBroadcastSync(Intent(BIBLOS_SYNC_END))
                processor.release()
                return@runBlocking result
            }

            // Nothing in this method adds inserts, so this branch depends on the listener having
            // counted them.
            if(result.stats.numInserts > 0) {
                // Formats the current time in UTC and appends a literal "+00:00" suffix.
                val currentSyncTS = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'+00:00'", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date())
                val sb = StringBuilder("Start sync at $currentSyncTS\n")

                // Each request adds a line "name ->" followed by the first word of the fulfil
                // message, such as "Error" for "Error code x". If there is no message, "fulfilled
                // successful" is added instead.
                for (request in ad.workRequestList) {
                    sb.append("${request.name} ->")

                    request.fulfill(applicationContext).let { r ->
                        sb.append(r.message?.split(" ")?.get(0) ?: "fulfilled successful").append('\n')
                    }
                }

                // The log overwrites the previous one and is only written when there were inserts,
                // so a sync with no inserts keeps the older log.
                val lastSyncLog = "${account.name}@${account.type}/last_sync_log"
                settings.edit()
                    .putString(lastSyncLog, sb.toString())
                    .apply()
            }

            // Suspends until the scanner reports its first completed path under the fulfilled-book
            // folder, so the book records are up to date before the sync ends.
            suspendCoroutine<Boolean> { cond ->
                BookScannerWorker.scanFile(
                    arrayOf(RMSDKConfiguration.getDefaultConfiguration().fulfilledBookPath),
                    object : BookScannerConnection.OnBookScannerConnectionListener {
                        override fun onScanCompleted(path: String, uri: Uri?) {
                            cond.resume(true)
                        }

                        override fun onBookScannerConnected() {}
                    })
            }

            // The stored time is taken after fulfilment and scanning, so the next sync window
            // starts here, not at currentSyncTS.
            settings.edit().putLong(lastSync, Date().time).apply()
            updateNotification(notificationBuilder)
            LocalBroadcastManager.getInstance(this@AccountService).sendBroadcastSync(Intent(BIBLOS_SYNC_END))
            processor.release()
            return@runBlocking result
        }
    }

    /**
     * Channels exist only from Android O (API 26) on, so older versions skip this. The channel
     * name string is also used as its description.
     */
    private fun createNotificationChannel(channelId: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = getString(R.string.channel_name)
            val desc = getString(R.string.channel_name)
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel(channelId, name, importance)
            channel.description = desc

            notificationManager.createNotificationChannel(channel)
        }
    }

    /**
     * Posts an indeterminate progress notification and returns its builder, so updateNotification
     * can change the same notification later.
     */
    private fun createNotification(): NotificationCompat.Builder {
        createNotificationChannel(SYNC_CHANNEL_ID)
        val builder = NotificationCompat.Builder(this, SYNC_CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_sync_black_36dp)
            .setContentTitle(applicationContext.getString(R.string.biblos_sync_in_progress))
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setProgress(0, 0, true)

        notificationManager.notify(SYNC_NOTIFICATION_ID, builder.build())
        return builder
    }

    /**
     * A null message means success: the success title and icon are shown and the content text is
     * left unchanged. Any message switches to the failure title and icon and shows the text. In
     * both cases the progress bar is removed.
     */
    private fun updateNotification(
        builder: NotificationCompat.Builder,
        errorMessage: String? = null
    ) {
        builder.setProgress(0, 0, false)
        builder.setContentTitle(getString(if(errorMessage != null) R.string.biblos_sync_fail else R.string.biblos_sync_success))

        errorMessage?.let {
            builder.setContentText(it)
        }

        builder.setSmallIcon(if(errorMessage != null) R.drawable.ic_sync_problem else R.drawable.ic_sync_done)

        notificationManager.notify(SYNC_NOTIFICATION_ID, builder.build())
    }
}
