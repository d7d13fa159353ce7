package com.talmetix.biblosReader.inkbook.bookshelf.ui.activity.main.fragments

import android.app.Activity
import android.app.Application
import android.content.ContentResolver
import android.os.Bundle
import androidx.lifecycle.AndroidViewModel
import com.talmetix.biblosReader.inkbook.bookshelf.InkBookAccountManager

class SettingsViewModel(application: Application) : AndroidViewModel(application) {

    private val accountManager: InkBookAccountManager by lazy {
        InkBookAccountManager.get(application)
    }

    /**
     * Fetched from the account manager on every read.
     */
    val account
        get() = accountManager.getBiblosAccount()

    /**
     * Reads and writes the platform's automatic-sync flag for this account and authority.
     */
    var autoSyncEnabled: Boolean
        get() = ContentResolver.getSyncAutomatically(account, BIBLOS_AUTHORITY)
        set(value) = ContentResolver.setSyncAutomatically(account, BIBLOS_AUTHORITY, value)

    fun sync() {
        // The empty Bundle adds no extra sync options.
        ContentResolver.requestSync(account, BIBLOS_AUTHORITY, Bundle())
    }

    /**
     * Removes the current account; the manager receives the activity, and this function suspends
     * until removal returns.
     */
    suspend fun logout(activity: Activity) = accountManager.removeAccount(account, activity)

    suspend fun addAccount(activity: Activity) = accountManager.addAccount(activity)

    companion object {
        private const val BIBLOS_AUTHORITY = "com.talmetix.android.biblos.authenticator.content.SyncProvider"
    }
}
