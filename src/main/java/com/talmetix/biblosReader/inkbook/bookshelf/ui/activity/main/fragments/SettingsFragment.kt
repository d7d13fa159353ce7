/*
 * Drives the settings screen. It inflates the general preferences and, on every resume, shows
 * either a signed-in panel or a login panel depending on whether the view model holds an account.
 * Login, logout and sync are handed to SettingsViewModel inside GlobalScope coroutines. Screen
 * updates go back to the main dispatcher through showAccountView, showEmptyAccountView or
 * showError. The logout entry and its divider are shown or hidden along with the panels.
 * Preference clicks open help pages in a browser, start logout, or, after repeated taps on the
 * account entry, show a stored sync log.
 */
package com.talmetix.biblosReader.inkbook.bookshelf.ui.activity.main.fragments

import android.accounts.Account
import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.widget.Button
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProviders
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat

import com.talmetix.biblosReader.R
import com.talmetix.biblosReader.inkbook.bookshelf.hide
import com.talmetix.biblosReader.inkbook.bookshelf.show
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SettingsFragment : PreferenceFragmentCompat() {
    companion object {
        const val BOOKS_STORAGE_KEY = "books_list_storage"
        const val ACCOUNT_KEY = "account_pref"
        const val LOGOUT_KEY = "logout_pref"
        const val LOGOUT_DIVIDER_KEY = "logout_divider"
        const val MANUAL_KEY = "manual_pref"
        const val FAQ_KEY = "faq_pref"
    }

    /**
     * Counts taps on the account preference. It is cleared on the tenth tap and by each delayed
     * reset posted in onPreferenceTreeClick.
     */
    private var clickCount = 0

    /**
     * Created on first access and scoped to this fragment, so every handler here shares one
     * SettingsViewModel instance.
     */
    val viewModel: SettingsViewModel by lazy {
        ViewModelProviders.of(this).get(SettingsViewModel::class.java)
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.pref_general)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Without a secondary storage there is no storage to choose from
        val externalStorage = System.getenv("SECONDARY_STORAGE")
        if (externalStorage == null) {
            val listPref = findPreference<ListPreference>(BOOKS_STORAGE_KEY)
            listPref?.setEnabled(false)
        }
    }

    override fun onResume() {
        super.onResume()
        val account = viewModel.account
        // Checked again on every resume, so the panel follows the account the view model reports
        // at that moment. With no account, the login panel is shown.
        if (account == null || showAccountView(account) == null) {
            showEmptyAccountView()
        }
    }

    private fun onLogoutClick() {
        val context = context!!
        val alertBuilder = AlertDialog.Builder(context)
        alertBuilder.setTitle(R.string.biblos_logout_title)
        alertBuilder.setMessage(R.string.biblos_logout_confirm)
        alertBuilder.setPositiveButton(R.string.yes) { _, _ ->
            val dialog = ProgressDialog(alertBuilder.context)
            dialog.isIndeterminate = true
            dialog.setCancelable(false)
            dialog.setMessage(getString(R.string.biblos_logout_title))
            dialog.show()
            // Runs logout off the main thread. showEmptyAccountView and showError post their own
            // work to Main, so only the dismiss needs the explicit withContext.
            GlobalScope.launch {
                val result = async { viewModel.logout(activity!!) }.await()
                if (result) {
                    showEmptyAccountView()
                } else {
                    showError()
                }
                withContext(Dispatchers.Main) {
                    dialog.dismiss()
                }
            }
        }
        alertBuilder.setNegativeButton(R.string.cancel, null)
        alertBuilder.show()
    }

    /**
     * Returns the launched Job. If the fragment has no view, it logs and exits without touching
     * any views. Otherwise it shows the signed-in panel and the logout entry, fills in the account
     * name, and wires the sync button. The switch is set from autoSyncEnabled before its listener
     * is attached, so that first assignment does not write back to the view model.
     */
    fun showAccountView(user: Account) = GlobalScope.launch(Dispatchers.Main) {
        view?.findViewById<ConstraintLayout>(R.id.exist_user_view) ?: run {
            Log.d("Settings", "exist_user_view is null ")
            return@launch
        }
        requireView().findViewById<ConstraintLayout>(R.id.login_user_view).hide()
        requireView().findViewById<ConstraintLayout>(R.id.exist_user_view).show()
        showLogout()
        val mailTv = requireView().findViewById<TextView>(R.id.user_mail_tv)
        mailTv.text = user.name

        val syncSwitch = requireView().findViewById<Switch>(R.id.auto_sync_switch)
        syncSwitch.isChecked = viewModel.autoSyncEnabled
        requireView().findViewById<Switch>(R.id.auto_sync_switch).setOnCheckedChangeListener { _, isChecked ->
            viewModel.autoSyncEnabled = isChecked
        }
        requireView().findViewById<ExtendedFloatingActionButton>(R.id.sync_now_btn).setOnClickListener {
            viewModel.sync()
        }
    }

    /**
     * Counterpart of showAccountView for the signed-out state. The login button adds an account
     * off the main thread. On success it rebuilds the signed-in panel from viewModel.account, and
     * does nothing if that account is still null.
     */
    fun showEmptyAccountView() = GlobalScope.launch(Dispatchers.Main) {
        view?.findViewById<ConstraintLayout>(R.id.exist_user_view) ?: run {
            Log.d("Settings", "exist_user_view is null ")
            return@launch
        }
        requireView().findViewById<ConstraintLayout>(R.id.exist_user_view).hide()
        requireView().findViewById<ConstraintLayout>(R.id.login_user_view).show()
        hideLogout()
        requireView().findViewById<Button>(R.id.login_request_btn).setOnClickListener {
            GlobalScope.launch {
                val success = async { viewModel.addAccount(activity!!) }.await()
                if (success) {
                    viewModel.account?.let {
                        showAccountView(it)
                    }
                } else {
                    showError()
                }
            }
        }
    }

    /**
     * Posted to Main so background coroutines can call it directly.
     */
    fun showError() = GlobalScope.launch(Dispatchers.Main) {
        Toast.makeText(context, R.string.midiapolis_news_login_dialog_text_something_went_wrong, Toast.LENGTH_SHORT).show()
    }

    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        when (preference.key) {
            MANUAL_KEY -> {
                onOpenWebpageClick("https://www.lending-portal.example/kako-deluje/android")
            }
            FAQ_KEY ->{
                onOpenWebpageClick("https://www.lending-portal.example/pogosta-vprasanja")
            }
            ACCOUNT_KEY -> {
                // Ten taps within five seconds of each other show the last sync log
                clickCount += 1
                // Each tap queues its own reset 5000 ms later. The tenth tap must therefore arrive
                // before the reset queued by the first tap runs.
                if (clickCount == 10) {
                    clickCount = 0
                    // Builds the per-account key. For example, name a and type t give
                    // a@t/last_sync_log; with no account, both parts become the text null.
                    val logKey = "${viewModel.account?.name}@${viewModel.account?.type}/last_sync_log"
                    val context = context!!
                    val alertBuilder = AlertDialog.Builder(context)
                    alertBuilder.setCancelable(false)
                    alertBuilder.setTitle("Last Sync log")
                    // Mode 0 is MODE_PRIVATE. If the key is missing, the dialog shows the fallback
                    // text.
                    val pref = alertBuilder.context.getSharedPreferences("sync_pref", 0)
                    alertBuilder.setMessage(pref.getString(logKey, "No log yet"))
                    val alert = alertBuilder.create()
                    alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok)) { _, _ ->
                    }
                    alert.show()
                }
                Handler().postDelayed({
                    clickCount = 0
                }, 5000)
            }
            LOGOUT_KEY -> {
                onLogoutClick()
            }
        }
        // Returns the superclass result, so every click still passes through the default handling.
        return super.onPreferenceTreeClick(preference)
    }

    /**
     * Shows the logout entry and its divider together. A key missing from the preference hierarchy
     * is skipped.
     */
    fun showLogout() {
        findPreference<Preference>(LOGOUT_DIVIDER_KEY)?.let {
            it?.isVisible = true
        }
        findPreference<Preference>(LOGOUT_KEY)?.let {
            it?.isVisible = true
        }
    }

    fun hideLogout() {
        findPreference<Preference>(LOGOUT_DIVIDER_KEY)?.let {
            it?.isVisible = false
        }
        findPreference<Preference>(LOGOUT_KEY)?.let {
            it?.isVisible = false
        }
    }

    private fun onOpenWebpageClick(url: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        startActivity(intent)
    }
}
