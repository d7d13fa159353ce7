/*
 * Shows the bookshelf as a RecyclerView filled from a cursor loader, with pull-to-refresh, a
 * search box, and a placeholder for either an empty list or a sync in progress. Every refresh goes
 * through onRefresh, which shows the spinner and restarts loader 0. A refresh can come from a
 * swipe, a search-text change, a scanner status change, the end of a pending sync or the first
 * view creation. When the load finishes, the cursor goes to the view model's adapter, the spinner
 * stops, and the account manager's syncPending flag picks which placeholder to show. The adapter,
 * layout manager and search filter all live in BooksViewModel, and the view is wired around that
 * shared state.
 */
package com.talmetix.biblosReader.inkbook.bookshelf.ui.activity.main.fragments

import android.app.SearchManager
import android.content.res.Configuration
import android.database.Cursor
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.provider.SearchRecentSuggestions
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.content.getSystemService
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.talmetix.biblosReader.R
import com.talmetix.biblosReader.inkbook.bookshelf.InkBookAccountManager
import com.talmetix.biblosReader.inkbook.bookshelf.getCompatColor
import com.talmetix.biblosReader.inkbook.bookshelf.hide
import com.talmetix.biblosReader.inkbook.bookshelf.show
import com.talmetix.biblosReader.inkbook.bookshelf.provider.BookshelfRecentSuggestionsProvider
import com.talmetix.biblosReader.inkbook.bookshelf.receiver.BookScannerStatusBroadcastReceiver

class BooksListFragment : Fragment(), LoaderManager.LoaderCallbacks<Cursor>,
    BookScannerStatusBroadcastReceiver.OnBookScannerStatusChangeListener,
    SwipeRefreshLayout.OnRefreshListener {

    companion object {
        /**
         * One instance shared by every caller, created on first access to the companion object.
         */
        val instance = BooksListFragment()
    }

    /**
     * Lazy, so the LoaderManager is fetched on first use in onRefresh rather than at construction.
     */
    private val compatLoaderManager: LoaderManager by lazy { LoaderManager.getInstance(this) }
    /**
     * Scoped to this fragment, so the adapter, layout manager and filter outlive a configuration
     * change along with the view model.
     */
    private val viewModel: BooksViewModel by lazy {
        ViewModelProviders.of(this).get(BooksViewModel::class.java)
    }
    /**
     * Assigned only in onCreateOptionsMenu; reading it before the menu is built throws.
     */
    private lateinit var searchView: SearchView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu is never called and the search box is never wired.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val v: View = inflater.inflate(R.layout.fragment_main_books, container, false)

        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A recreated view reattaches the same adapter and layout manager from the view model
        // instead of building new ones.
        requireView().findViewById<RecyclerView>(R.id.foo_item_list).run {
            adapter = viewModel.adapter
            layoutManager = viewModel.layoutManager
        }

        requireView().findViewById<SwipeRefreshLayout>(R.id.books_swipe_refresh_lay).run {
            isNestedScrollingEnabled = true
            setOnRefreshListener(this@BooksListFragment)
            setColorSchemeColors(getCompatColor(R.color.accent_biblos))
        }

        BookScannerStatusBroadcastReceiver.setOnBookScannerStatusChangeListener(this)

        // Observed with the view lifecycle: true clears the list and shows the sync placeholder,
        // false reloads the list.
        InkBookAccountManager.get(context!!.applicationContext).syncPending.observe(
            viewLifecycleOwner,
            Observer<Boolean> {
                if (it)
                    showSyncLoader()
                else {
                    onRefresh()
                }
            })

        // First load; onLoadFinished then chooses between the list, the empty view and the sync
        // placeholder.
        onRefresh()
    }

    private fun showSyncLoader() {
        // Clearing the cursor empties the list, so only the placeholder shows during the sync.
        viewModel.adapter.changeCursor(null)
        requireView().findViewById<RelativeLayout>(R.id.foo_empty_view).show()
        requireView().findViewById<ImageView>(R.id.empty_image).run {
            setImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.ic_search_books_anim
                )
            )
            (drawable as AnimationDrawable).run {
                // The animation schedules its frames through this callback; without it, frame
                // changes have no view to invalidate.
                callback = requireView().findViewById<ImageView>(R.id.empty_image)
                setVisible(true, true)
                start()
            }
        }
        requireView().findViewById<TextView>(R.id.empty_title).run {
            text = getString(R.string.biblos_sync_in_progress)
        }
        requireView().findViewById<TextView>(R.id.empty_message).run {
            // INVISIBLE rather than GONE keeps the message's space in the layout.
            visibility = View.INVISIBLE
        }
    }

    /**
     * The id and args are unused; the view model builds the cursor loader.
     */
    override fun onCreateLoader(i: Int, args: Bundle?): Loader<Cursor> =
        viewModel.getCursor(context!!) as Loader<Cursor>

    override fun onLoaderReset(loader: Loader<Cursor>) {
        // Releases the adapter's hold on a cursor that is about to become unavailable.
        viewModel.adapter.changeCursor(null)
    }

    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
        viewModel.adapter.changeCursor(data as Cursor?)
        requireView().findViewById<SwipeRefreshLayout>(R.id.books_swipe_refresh_lay).run {
            isRefreshing = false
        }
        // Needs syncPending to already hold a value; true shows the sync placeholder even when
        // rows were loaded.
        if (InkBookAccountManager.get(context!!.applicationContext).syncPending.value!!)
            showSyncLoader()
        else
            handleEmptyView()
    }

    override fun onBookScannerStatusChanged(status: Int) {
        // Ignored while the fragment is not visible.
        if (isVisible) {
            // Status 1 only turns the spinner on; any other status stops it and restarts the load.
            if (status == 1) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.books_swipe_refresh_lay)?.run {
                    isRefreshing = true
                }
            } else {
                requireView().findViewById<SwipeRefreshLayout>(R.id.books_swipe_refresh_lay)?.run {
                    isRefreshing = false
                }
                onRefresh()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.main_search_menu, menu)

        // Retrieve the SearchView and plug it into SearchManager

        val searchItem: MenuItem = menu.findItem(R.id.action_search)
        searchView = searchItem.actionView as SearchView
        searchView.run {
            // Lets the search box widen past its default maximum width.
            maxWidth = Integer.MAX_VALUE
            // Get the SearchableInfo of the hosting activity
            val searchManager: SearchManager =
                context!!.getSystemService<SearchManager>() as SearchManager
            val searchableInfo =
                searchManager.getSearchableInfo(activity!!.componentName)

            // Pass SearchableInfo to the SearchView
            setSearchableInfo(searchableInfo)

            setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String): Boolean {
                    // Submit does nothing more, because each text change has already refreshed the
                    // list.
                    return true
                }

                override fun onQueryTextChange(newText: String): Boolean {
                    // Each change is saved as a recent query, including partial words and cleared
                    // text.
                    val suggestions = SearchRecentSuggestions(
                        this@BooksListFragment.context,
                        BookshelfRecentSuggestionsProvider.AUTHORITY,
                        1
                    )
                    suggestions.saveRecentQuery(newText, null)
                    // The new filter applies through the loader restart in onRefresh.
                    viewModel.filter = newText
                    onRefresh()
                    return true
                }
            })
        }

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onRefresh() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.books_swipe_refresh_lay).run {
            isRefreshing = true
        }
        // Restarting discards the previous load for id 0, so only the newest filter's result
        // reaches onLoadFinished.
        compatLoaderManager.restartLoader(0, null, this)
    }

    private fun handleEmptyView() {
        // Zero rows in the just-swapped cursor shows the placeholder; one or more rows hides it.
        val newViewState = if (viewModel.adapter.itemCount == 0) {
            View.VISIBLE
        } else {
            View.GONE
        }
        // Restores the image and texts that showSyncLoader may have replaced.
        requireView().findViewById<ImageView>(R.id.empty_image).run {
            setImageDrawable(ContextCompat.getDrawable(context, R.drawable.application_icon))
        }
        requireView().findViewById<TextView>(R.id.empty_title).run {
            text = getString(R.string.biblos_no_books_found)
        }
        requireView().findViewById<TextView>(R.id.empty_message).run {
            visibility = View.VISIBLE
        }
        // Animates only on an actual visibility change, so repeated loads with the same outcome
        // don't replay the animation.
        if (requireView().findViewById<RelativeLayout>(R.id.foo_empty_view).visibility != newViewState) {
            val animation = AnimationUtils.loadAnimation(
                requireView().findViewById<RelativeLayout>(R.id.foo_empty_view).context,
                if (newViewState == View.VISIBLE) R.anim.snack_show else R.anim.snack_hide
            )
            animation.setAnimationListener(object : Animation.AnimationListener {
                // The view is shown at the start so the show animation is visible.
                override fun onAnimationStart(animation: Animation) {
                    if (newViewState == View.VISIBLE)
                        requireView().findViewById<RelativeLayout>(R.id.foo_empty_view).show()
                }

                override fun onAnimationEnd(animation: Animation) {
                    // The view is hidden only at the end so the hide animation can play out.
                    if (newViewState == View.GONE)
                        requireView().findViewById<RelativeLayout>(R.id.foo_empty_view).hide()
                }

                override fun onAnimationRepeat(animation: Animation) {}

            })
            requireView().findViewById<RelativeLayout>(R.id.foo_empty_view)
                .startAnimation(animation)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The layout manager is read from the view model again after a configuration change and
        // assigned to the list.
        requireView().findViewById<RecyclerView>(R.id.foo_item_list).run {
            layoutManager = viewModel.layoutManager
        }
    }
}
