/*
 * Wraps the Android AccountManager for the app's biblos account type. It finds that account,
 * fetches and caches its auth token, requests syncs, and adds or removes the account. Each
 * asynchronous AccountManager callback is turned into a suspend function. Sync state lives in
 * syncPending, which is seeded from ContentResolver.isSyncPending at construction and then updated
 * by the local start and end broadcasts that the receiver registered in init handles. Instances
 * come only from get(), and currentToken is shared by all getToken calls on that instance.
 */
package com.talmetix.biblosReader.inkbook.bookshelf

import android.accounts.Account
import android.accounts.AccountManager
import android.accounts.AccountManagerFuture
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.talmetix.biblosReader.R
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class InkBookAccountManager private constructor(private val applicationContext: Context) {
    private val accountManager = AccountManager.get(applicationContext)

    /**
     * The initial value is false when no biblos account exists. Later updates use postValue, so
     * broadcasts can change it from any thread.
     */
    val syncPending = MutableLiveData<Boolean>().apply {
        value = if (getBiblosAccount() != null)
            ContentResolver.isSyncPending(getBiblosAccount(), BIBLOS_AUTHORITY)
        else
            false
    }

    private val syncBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                BIBLOS_SYNC_START -> {
                    syncPending.postValue(true)
                }
                BIBLOS_SYNC_END -> {
                    syncPending.postValue(false)
                }
                else -> {
                    // Only the two actions registered in init are filtered in, so any other action
                    // throws.
                    throw IllegalStateException("Unknown biblos sync intent")
                }
            }
        }
    }

    /**
     * Set by getToken after a successful fetch. Later getToken calls return it without contacting
     * AccountManager.
     */
    var currentToken: String? = null

    init {
        LocalBroadcastManager.getInstance(applicationContext)
            .registerReceiver(
                syncBroadcastReceiver,
                IntentFilter().apply {
                    addAction(BIBLOS_SYNC_START)
                    addAction(BIBLOS_SYNC_END)
                }
            )
    }

    /**
     * Returns the first device account whose type equals the biblos_account_type string resource,
     * or null when there is none.
     */
    fun getBiblosAccount(): Account? {
        val result: Account? = accountManager.accounts
            .firstOrNull {
                it.type == applicationContext.getString(R.string.biblos_account_type)
            }
        return result
    }

    suspend fun getToken(): String? {
        return suspendCoroutine {
            // Without an account there is no token, so the call resumes with null before touching
            // AccountManager.
            if (getBiblosAccount() == null) {
                it.resume(null)
                return@suspendCoroutine
            }
            currentToken?.let { localToken ->
                it.resume(localToken)
            } ?: run {
                // With notifyAuthFailure true, AccountManager may show a notification when
                // credentials are needed. A null handler runs the callback on the main thread.
                accountManager.getAuthToken(
                    getBiblosAccount(),
                    "biblos.store",
                    null,
                    true,
                    { accountManagerFuture: AccountManagerFuture<Bundle> ->
                        try {
                            val result = accountManagerFuture.result
                            val token = result.get(AccountManager.KEY_AUTHTOKEN)
                            // A missing token makes !! throw. The catch turns that, and any
                            // failure reading the future, into a null result with currentToken
                            // unchanged.
                            val tokenString = token!!.toString()
                            currentToken = tokenString
                            it.resume(currentToken)
                        } catch (e: Exception) {
                            it.resume(null)
                        }
                    },
                    null
                )
            }
        }
    }

    /**
     * Returns false when there is no account. Otherwise it requests a sync with an empty extras
     * bundle and returns true, which means only that the request was made.
     */
    fun syncAccount(): Boolean {
        getBiblosAccount()?.let { account ->
            val settingsBundle = Bundle()
            ContentResolver.requestSync(
                account,
                BIBLOS_AUTHORITY,
                settingsBundle
            )
        } ?: return false
        return true
    }

    suspend fun removeAccount(
        account: Account?,
        activity: Activity
    ): Boolean =
        suspendCoroutine { cont ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                accountManager.removeAccount(account, activity, { future ->
                    val result = try {
                        future?.result?.getBoolean(AccountManager.KEY_BOOLEAN_RESULT) ?: false
                    } catch (e: Exception) {
                        false
                    }

                    // After a successful removal, rows behind the content URI below are deleted.
                    // Failures of that delete are swallowed so the method still returns true.
                    if (result) {
                        try {
                            activity.contentResolver.delete(
                                Uri.parse("content://com.talmetix.android.adobe.drm.content.fulfillment/files"),
                                null,
                                null
                            )
                        } catch (ignore: Exception) {
                        }

                        cont.resume(true)
                    } else {
                        cont.resume(false)
                    }
                }, null)
            } else {
                @Suppress("DEPRECATION")
                accountManager.removeAccount(account, { future ->
                    val result = try {
                        future?.result ?: false
                    } catch (e: Exception) {
                        false
                    }

                    // Same handling as the newer branch: delete the same URI, ignore delete
                    // errors, then resume with the removal result.
                    if (result) {
                        try {
                            activity.contentResolver.delete(
                                Uri.parse("content://com.talmetix.android.adobe.drm.content.fulfillment/files"),
                                null,
                                null
                            )
                        } catch (e: Exception) {
                        }

                        cont.resume(true)
                    } else {
                        cont.resume(false)
                    }
                }, null)
            }
        }

    /**
     * Starts the authenticator's add-account flow from the given activity. It resumes true only
     * when the result bundle holds KEY_BOOLEAN_RESULT set to true.
     */
    suspend fun addAccount(activity: Activity): Boolean =
        suspendCoroutine { cont ->
            accountManager.addAccount(
                activity.getString(R.string.biblos_account_type),
                null,
                null,
                null,
                activity,
                { future ->
                    try {
                        val result = future?.result?.getBoolean(AccountManager.KEY_BOOLEAN_RESULT)
                            ?: false

                        cont.resume(result)
                    } catch (e: Exception) {
                        // A cancelled or failed add is no account.
                        cont.resume(false)
                    }
                },
                null
            )
        }

    companion object {
        /**
         * Sync authority used by both isSyncPending and requestSync for the biblos account.
         */
        private const val BIBLOS_AUTHORITY =
            "com.talmetix.android.biblos.authenticator.content.SyncProvider"

        private const val BIBLOS_SYNC_START = "biblos_account_sync_started"
        private const val BIBLOS_SYNC_END = "biblos_account_sync_ended"

        private var instance: InkBookAccountManager? = null
        /**
         * The first call builds the manager from the context it is given. Every later call returns
         * that same instance and ignores its own context argument.
         */
        fun get(context: Context): InkBookAccountManager {
            if (instance == null)
                instance =
                    InkBookAccountManager(context)

            return instance!!
        }
    }
}
