/*
 * Bridges Flutter method-channel calls to Android's AccountManager and ContentResolver for
 * accounts of one fixed type. It covers the sync toggle, adding an account, fetching and
 * invalidating a token, logout, and account lookup. Nothing is cached: most calls look up the
 * account again through getBiblosAccount, so each one sees the device's current accounts.
 * Asynchronous calls answer through the given MethodChannel.Result from inside an
 * AccountManagerCallback, using the exception message as both error code and message.
 */
package com.talmetix.biblos_auth_plugin

import android.accounts.Account
import android.accounts.AccountManager
import android.accounts.AccountManagerCallback
import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle
import io.flutter.plugin.common.MethodChannel

class InkBookAccountBridge(
    private val applicationContext: Context
) {
    companion object {
        private const val BIBLOS_ACCOUNT_TYPE = "si.biblos"
        private const val BIBLOS_AUTHORITY = "com.talmetix.android.biblos.authenticator.content.SyncProvider"
        const val AUTH_TOKEN_TYPE_BIBLOS = "biblos.store"
        const val REMOVE_ACCOUNT_URI = "content://com.talmetix.android.adobe.drm.content.fulfillment/files"
        /**
         * Code, message and details that getToken reports when no account of the type exists.
         */
        val NO_ACCOUNT_ERROR = Triple("911", "NO_ACCOUNT", "No Biblos account found")
    }
    private val accountManager: AccountManager = AccountManager.get(applicationContext)



    /**
     * Returns the first account of the type among those visible to this app, or null when there is
     * none.
     */
    private fun getBiblosAccount(): Account? {
        return accountManager.accounts.find {
            it.type == BIBLOS_ACCOUNT_TYPE
        }
    }

    fun isSyncEnabled(): Boolean {
        return ContentResolver.getSyncAutomatically(getBiblosAccount(), BIBLOS_AUTHORITY)
    }

    fun setSyncEnabled(sync: Boolean) {
        ContentResolver.setSyncAutomatically(getBiblosAccount(), BIBLOS_AUTHORITY, sync)
    }

    /**
     * Passes an empty extras bundle, so the sync adapter runs with default options.
     */
    fun sync() {
        ContentResolver.requestSync(getBiblosAccount(), BIBLOS_AUTHORITY, Bundle())
    }

    fun addAccount(activity: Activity?, resultChannel: MethodChannel.Result) {
        val callback = AccountManagerCallback<Bundle> { future ->
            try {
                // A null future or result, or a bundle without the boolean key, gives false
                // instead of an error.
                val result = future?.result?.getBoolean(AccountManager.KEY_BOOLEAN_RESULT) ?: false

                resultChannel.success(result)
            } catch (e: Exception) {
                resultChannel.error(e.message, e.message, null)
            }
        }
        // The activity lets the authenticator start its login screen; the null handler makes the
        // callback run on the main thread.
        accountManager.addAccount(BIBLOS_ACCOUNT_TYPE, null, null, null, activity, callback, null)
    }

    fun getToken(resultChannel: MethodChannel.Result) {
        val account = getBiblosAccount()
        if (account == null) {
            resultChannel.error(NO_ACCOUNT_ERROR.first, NO_ACCOUNT_ERROR.second, NO_ACCOUNT_ERROR.third)
            return
        }
        val callback = AccountManagerCallback<Bundle> { future ->
            try {
                // A bundle without a token, for example when the authenticator needs the user to
                // sign in, makes the !! throw, and the catch reports it as an error.
                val authToken = future.result[AccountManager.KEY_AUTHTOKEN]!!.toString()
                resultChannel.success(authToken)
            } catch (e: Exception) {
                resultChannel.error(e.message, e.message, null)
            }
        }
        // Passing true for notifyAuthFailure makes the system show a notification when credentials
        // are needed, rather than opening a prompt.
        accountManager.getAuthToken(getBiblosAccount(), AUTH_TOKEN_TYPE_BIBLOS, null, true, callback, null)
    }

    fun logout(activity: Activity?, resultChannel: MethodChannel.Result) {
        // removeAccount with an Activity parameter exists only from API 22 on
        if (Build.VERSION.SDK_INT >= 22) {
            val callback = AccountManagerCallback<Bundle> { future ->
                val result = try {
                    // On an exception the error is sent and the lambda returns, so success is
                    // never sent as well.
                    future?.result?.getBoolean(AccountManager.KEY_BOOLEAN_RESULT) ?: false
                } catch (e: Exception) {
                    resultChannel.error(e.message, e.message, null)
                    return@AccountManagerCallback
                }

                if (result) {
                    // Clear stored DRM fulfillment files once the account is removed
                    try {
                        // Failures here are ignored, so a removed account still reports true.
                        applicationContext.contentResolver.delete(Uri.parse(REMOVE_ACCOUNT_URI), null, null)
                    } catch (_: Exception) {
                    }
                    resultChannel.success(true)
                } else {
                    resultChannel.success(false)
                }

            }
            accountManager.removeAccount(getBiblosAccount(), activity, callback, null)
        } else {
            // The older removeAccount gives a Boolean future instead of a Bundle.
            val callback = AccountManagerCallback<Boolean> { future ->
                val result = try {
                    future?.result ?: false
                } catch (e: Exception) {
                    resultChannel.error(e.message, e.message, null)
                    return@AccountManagerCallback
                }
                if (result) {
                    try {
                        applicationContext.contentResolver.delete(Uri.parse(REMOVE_ACCOUNT_URI), null, null)
                    } catch (_: Exception) {}
                    resultChannel.success(true)
                } else {
                    resultChannel.success(false)
                }
            }
            accountManager.removeAccount(getBiblosAccount(), callback, null)
        }
    }

    /**
     * Removes the token from the account manager's cache, so the next getToken asks the
     * authenticator again.
     */
    fun invalidateToken(token: String) {
        accountManager.invalidateAuthToken(BIBLOS_ACCOUNT_TYPE, token)
    }

    /**
     * Returns the account's name and type, or null when no account of the type exists.
     */
    fun getAccount(): Map<String, String>? {
        return if (getBiblosAccount() != null) {
            mapOf(
                "name" to getBiblosAccount()!!.name,
                "type" to getBiblosAccount()!!.type
            )
        } else {
            null
        }
    }
}
