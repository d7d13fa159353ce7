/*
 * Hosts the bookshelf screen: a collapsing app bar above a fragment container whose content is
 * switched by a bottom navigation bar. Each tab selection asks the view model for the fragment,
 * whether it may open and whether the app bar should expand over it; a refused tab shows a login
 * dialog instead. The expanded/overlay state lives in currentOverlayState, which is saved and
 * restored across recreation. The auth plugin can also expand or collapse the bar through a
 * callback registered in onCreate and disposed in onDestroy. Back presses on the three OPDS tabs
 * consult the plugin, and a granted read-storage permission starts a book scan.
 */
package com.talmetix.biblosReader.inkbook.bookshelf.ui.activity.main

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.talmetix.biblosReader.R
import com.talmetix.biblosReader.books.scanner.service.BookScannerWorker
import com.talmetix.biblosReader.inkbook.bookshelf.slideDown
import com.talmetix.biblosReader.inkbook.bookshelf.slideUp
import com.talmetix.biblos_auth_plugin.BiblosAuthPlugin
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import io.flutter.embedding.android.FlutterFragment
import kotlinx.android.synthetic.main.main_activity.*

class MainActivity : AppCompatActivity() {

    companion object {
        val TAG: String = MainActivity::class.java.simpleName
    }

    // True when the app bar is expanded and overlaps the container. It is written on every
    // fragment switch and stored under "overlayState". The plugin callback does not change it, so
    // a save records the value from the last tab switch.
    private var currentOverlayState = false
    // Lazy, so the provider lookup runs only on first use, after the activity exists. The model
    // comes from the provider rather than from construction, so it survives configuration changes.
    internal val viewModel: MainActivityViewModel by lazy {
        ViewModelProviders.of(this).get(MainActivityViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_activity)
        val toolbarLayout = findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar)
        // The transparent expanded title hides the title while the bar is open; it shows in white
        // only once collapsed.
        toolbarLayout.setExpandedTitleColor(Color.TRANSPARENT)
        toolbarLayout.setCollapsedTitleTextColor(Color.WHITE)
        // Runs the launch intent through onNewIntent.
        onNewIntent(intent)
        // Runtime permissions exist only from API 23. If any of the four checked permissions is
        // denied, the three listed below are requested. Request code 111 is not inspected in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
            (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED
                    || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED
                    || checkSelfPermission(Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_DENIED
                    || checkSelfPermission(Manifest.permission.READ_SYNC_STATS) == PackageManager.PERMISSION_DENIED)
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.GET_ACCOUNTS
                ),
                111
            )
        }
        // navigationChangeListener is a property initialiser, so it is already set when onCreate
        // runs even though it is declared further down.
        navigation_bar.setOnNavigationItemSelectedListener(navigationChangeListener)
        // The listener is called directly only on first creation. After recreation, the fragment
        // manager restores the existing fragment, so replacing it here would be redundant.
        if (savedInstanceState == null) {
            navigationChangeListener.onNavigationItemSelected(navigation_bar.menu.getItem(0))
        }
        // Called with true: 128 px overlap, expanded bar and the navigation bar slid up. Called
        // with false: the reverse.
        BiblosAuthPlugin.setOnActionBarActionCallback { shouldExpand ->
            setOverlayTop(shouldExpand)
            user_appbar.setExpanded(shouldExpand, true)
            if (shouldExpand) navigation_bar.slideUp() else navigation_bar.slideDown()
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Runs after onCreate and reapplies the overlap and expansion saved by
        // onSaveInstanceState.
        currentOverlayState = savedInstanceState.getBoolean("overlayState")
        setOverlayTop(currentOverlayState)
        user_appbar.setExpanded(currentOverlayState, true)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean("overlayState", currentOverlayState)
        super.onSaveInstanceState(outState)
    }

    // The casts assume the container sits in a CoordinatorLayout with a ScrollingViewBehavior; any
    // other layout throws ClassCastException. The content is overlapped by 128 px when enabled and
    // sits flush at 0.
    @Suppress("SameParameterValue")
    fun setOverlayTop(enabled: Boolean) {
        with(findViewById<FrameLayout>(R.id.fragment_container)) {
            ((layoutParams as CoordinatorLayout.LayoutParams).behavior as AppBarLayout.ScrollingViewBehavior)
                .setOverlayTop(if (enabled) 128 else 0)
        }
    }

    // Returning true marks the item as selected. Returning false leaves the bar on the previous
    // tab, as happens for unknown ids or a refused fragment.
    private val navigationChangeListener = BottomNavigationView.OnNavigationItemSelectedListener {
        // Selecting the already open settings tab again does nothing
        if (it.itemId == R.id.navigation_settings && navigation_bar.selectedItemId == R.id.navigation_settings) {
            return@OnNavigationItemSelectedListener true
        }
        // When allowed, it applies the fragment's expand state before swapping it in, tagged by
        // its class simple name. When refused, it shows the login dialog and returns false.
        val openFragment = fun(destFragment: Fragment): Boolean {
            return if (viewModel.canOpen(destFragment)) {
                currentOverlayState = viewModel.isExpandableForFragment(destFragment)
                setOverlayTop(currentOverlayState)
                user_appbar.setExpanded(currentOverlayState, true)
                supportFragmentManager
                    .beginTransaction()
                    .replace(
                        R.id.fragment_container,
                        destFragment,
                        destFragment.javaClass.simpleName
                    )
                    .commit()
                true
            } else {
                showLoginNeededDialog(it)
                false
            }
        }
        when (it.itemId) {
            R.id.navigation_home -> openFragment(viewModel.getBooksFragment())
            R.id.navigation_opds_library -> openFragment(viewModel.getOpdsLibraryFragment())
            R.id.navigation_opds_bookstore -> openFragment(viewModel.getOpdsBookstoreFragment())
            R.id.navigation_opds_home -> openFragment(viewModel.getOpdsHomeFragment())
            R.id.navigation_settings -> openFragment(viewModel.accountsFragment)
            else -> false
        }
    }

    // If the dialog callback reports true, setting selectedItemId triggers the navigation listener
    // again for the same item.
    private fun showLoginNeededDialog(menuItem: MenuItem) =
        viewModel.getLoginDialog(this) {
            if (it) findViewById<BottomNavigationView>(R.id.navigation_bar).selectedItemId =
                menuItem.itemId
        }.show()

    /**
     * onPrepareOptionsMenu():
     * called [when invalidateOptionsMenu()] is Called!
     */
    @SuppressLint("RestrictedApi")
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Expanding the search action collapses the app bar to make room. Returning true from both
        // callbacks lets the expand and collapse proceed.
        menu?.findItem(R.id.action_search)?.setOnActionExpandListener(object :
            MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                findViewById<AppBarLayout>(R.id.user_appbar).setExpanded(false)
                return true
            }

            override fun onMenuItemActionCollapse(item: MenuItem) = true
        })
        return super.onPrepareOptionsMenu(menu)
    }

    // The home tab uses the default back behaviour. Every other tab falls back to selecting home,
    // which runs the navigation listener.
    override fun onBackPressed() {
        when (findViewById<BottomNavigationView>(R.id.navigation_bar).selectedItemId) {
            R.id.navigation_home -> super.onBackPressed()
            // Casts assume the fragment shown in the container is a FlutterFragment instance.
            R.id.navigation_opds_home ->
                if (!BiblosAuthPlugin.canGoBack())
                    (supportFragmentManager.findFragmentById(R.id.fragment_container) as FlutterFragment).onBackPressed()
                else
                    findViewById<BottomNavigationView>(R.id.navigation_bar).selectedItemId =
                        R.id.navigation_home
            R.id.navigation_opds_bookstore ->
                if (!BiblosAuthPlugin.canGoBack())
                    (supportFragmentManager.findFragmentById(R.id.fragment_container) as FlutterFragment).onBackPressed()
                else
                    findViewById<BottomNavigationView>(R.id.navigation_bar).selectedItemId =
                        R.id.navigation_home
            R.id.navigation_opds_library ->
                if (!BiblosAuthPlugin.canGoBack())
                    (supportFragmentManager.findFragmentById(R.id.fragment_container) as FlutterFragment).onBackPressed()
                else
                    findViewById<BottomNavigationView>(R.id.navigation_bar).selectedItemId =
                        R.id.navigation_home
            else -> findViewById<BottomNavigationView>(R.id.navigation_bar).selectedItemId =
                R.id.navigation_home
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // grantResults follows the order of permissions, so the shared index pairs each permission
        // with its result. The request code is not checked. A granted read permission scans the
        // storage.
        permissions.forEachIndexed { index, permission ->
            if (permission == Manifest.permission.READ_EXTERNAL_STORAGE) {
                if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                    BookScannerWorker.scanFile(null)
                }
            }
        }
    }

    override fun onDestroy() {
        // Removed before super so the plugin no longer calls into this activity's views once it is
        // destroyed.
        BiblosAuthPlugin.disposeOnActionBarActionCallback()
        super.onDestroy()
    }
}
