/*
 * Holds the main screen's fragments and shared state: one books-list fragment, four Flutter
 * fragments bound to pre-cached engines, and a fresh settings fragment on each access. Before
 * showing a fragment, callers can check isExpandableForFragment and canOpen. Flutter screens need
 * a Biblos account, and getLoginDialog offers to add one, reporting the result through a callback
 * on the main thread. Sort order is persisted in preferences, while filter lives only in memory.
 */
package com.talmetix.biblosReader.inkbook.bookshelf.ui.activity.main

import android.app.Activity
import android.app.Application
import android.app.Dialog
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.AndroidViewModel
import com.talmetix.biblosReader.R
import com.talmetix.biblosReader.inkbook.bookshelf.InkBookAccountManager
import com.talmetix.biblosReader.inkbook.bookshelf.context
import com.talmetix.biblosReader.inkbook.bookshelf.preferences
import com.talmetix.biblosReader.inkbook.bookshelf.ui.activity.main.fragments.BooksListFragment
import com.talmetix.biblosReader.inkbook.bookshelf.ui.activity.main.fragments.SettingsFragment
import io.flutter.embedding.android.FlutterFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainActivityViewModel(application: Application) : AndroidViewModel(application) {
    private val booksFragment = BooksListFragment.instance
    /**
     * Each engine ID must already be registered in the Flutter engine cache when the fragment
     * attaches.
     */
    private val libraryFragment = FlutterFragment.withCachedEngine("flutter_library_engine").build<FlutterFragment>()
    private val opdsHomeFragment = FlutterFragment.withCachedEngine("flutter_opds_home_engine").build<FlutterFragment>()
    private val opdsBookstoreFragment = FlutterFragment.withCachedEngine("flutter_opds_bookstore_engine").build<FlutterFragment>()
    private val opdsLibraryFragment = FlutterFragment.withCachedEngine("flutter_opds_library_engine").build<FlutterFragment>()
    internal var filter: String? = null

    fun getBooksFragment(): BooksListFragment {
        return booksFragment
    }

    fun getLibraryFragment(): Fragment {
        return libraryFragment
    }

    fun getOpdsHomeFragment(): Fragment {
        return opdsHomeFragment
    }

    fun getOpdsBookstoreFragment(): Fragment {
        return opdsBookstoreFragment
    }

    fun getOpdsLibraryFragment(): Fragment {
        return opdsLibraryFragment
    }

    /**
     * Returns a new instance on every read, so comparing it by equality with an earlier read will
     * not match.
     */
    val accountsFragment: SettingsFragment
        get() = SettingsFragment()

    /**
     * The library screen is matched by identity because all four Flutter screens share one class.
     */
    fun isExpandableForFragment(fragment: Fragment): Boolean {
        return (fragment is BooksListFragment
                || fragment is SettingsFragment
                || fragment == libraryFragment)
    }

    /**
     * Non-Flutter fragments always open, while any Flutter fragment needs a Biblos account.
     */
    fun canOpen(destFragment: Fragment): Boolean =
        destFragment !is FlutterFragment ||
                InkBookAccountManager.get(context).getBiblosAccount() != null

    internal var sortOrder: String
        get() {
            // Falls back to "title" when no order has been stored.
            return preferences.getString("sortOrder", "title")!!
        }
        set(sortOrder) {
            // apply writes to disk in the background, but the getter sees the new value at once.
            preferences.edit().putString("sortOrder", sortOrder).apply()
        }

    fun getLoginDialog(activity: Activity, callback: (Boolean) -> Unit): Dialog {
        // setup a dialog
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(R.string.activity_authenticator_btn)
        builder.setMessage(R.string.biblos_need_login)
        builder.setPositiveButton(android.R.string.yes) { _, _ ->
            GlobalScope.launch {
                // addAccount runs off the main thread inside GlobalScope, so the click handler
                // returns immediately.
                val deferredRequest = async {
                    InkBookAccountManager.get(builder.context).addAccount(activity)
                }
                // Switches to the main thread so the callback can touch the UI.
                withContext(Dispatchers.Main) {
                    callback(deferredRequest.await())
                }
            }
        }
        // Declining reports false at once, without starting any coroutine.
        builder.setNegativeButton(android.R.string.no) { _, _ ->
            callback(false)
        }
        return builder.create()
    }
}
