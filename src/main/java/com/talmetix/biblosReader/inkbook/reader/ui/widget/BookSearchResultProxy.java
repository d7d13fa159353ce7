/*
 * Relays the events of one book search (start, each result, stop) to registered listeners and
 * turns the result dialog's requests into calls on an OnBookSearchResultProxyHandler. Each result
 * is kept in searchResultList. That list replays the search to listeners registered later and
 * supplies the newest result's end location as the point to resume from. A click during a running
 * search happens in three steps. The handler stops the search, and the next start or stop event
 * runs a pending callback that has the handler go to the clicked result. That handler's callback
 * then restarts the search, and listeners get no events until the restart has been requested.
 */
package com.talmetix.biblosReader.inkbook.reader.ui.widget;

import androidx.fragment.app.Fragment;

import com.talmetix.android.shared.ui.fragment.BaseDialogFragment;
import com.talmetix.biblosReader.inkbook.reader.model.OnSearchResultListener;
import com.talmetix.biblosReader.inkbook.reader.model.SearchResult;
import com.talmetix.biblosReader.inkbook.reader.ui.fragment.dialog.BookSearchResultDialogFragment;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.fbreader.book.Location;

/**
 * This class forwards search results to the registered listeners and handles
 * result item selection from the search result view by passing the selected
 * result to its {@link OnBookSearchResultProxyHandler}.
 *
 * All results are kept in an internal buffer, so a listener registered later
 * receives every result collected so far.
 */
public class BookSearchResultProxy implements
        OnSearchResultListener,
        BookSearchResultDialogFragment.OnBookSearchResultBaseDialogFragmentListener,
        BaseDialogFragment.OnDismissListener {
    /**
     * Set only by the public constructor and returned by getQuery.
     */
    private String query;
    /**
     * Every result received, in arrival order. Only onResult adds to it and nothing in this class
     * removes from it, so it serves both as the replay buffer for late listeners and as the source
     * of the restart location.
     */
    private List<SearchResult> searchResultList = new ArrayList<>();
    private List<OnSearchResultListener> onSearchResultListenerList = new ArrayList<>();

    /**
     * While true, start, result and stop events are still recorded but not forwarded to listeners.
     * It is set during the stop, navigate and restart sequence of onItemCLick, so listeners don't
     * see the proxy's own interruption.
     */
    private boolean blockSignals = false;
    private OnBookSearchResultProxyHandler onBookSearchResultProxyHandler = null;
    /**
     * Continuation waiting for the engine's next onSearchStart or onSearchStop; null when nothing
     * is pending.
     */
    private OnBookSearchProxyHandlerCallback onBookSearchProxyHandlerCallback_internal = null;

    /**
     * Marks the next onSearchStop as one this class asked for, so it is not recorded as the search
     * having finished and isRunning stays true.
     */
    private boolean handleSearchStopRequired = false;
    private boolean onSearchStartCalled = false;
    private boolean onSearchStopCalled = false;

    /**
     * Hidden so that every instance is created with a query.
     */
    private BookSearchResultProxy(){}

    public BookSearchResultProxy(String query) {
         this.query = query;
    }

    /**
     * One-shot continuation handed to the handler so it can report that its possibly asynchronous
     * work has completed.
     */
    public interface OnBookSearchProxyHandlerCallback {
        void onFinished();
    }

    public interface OnBookSearchResultProxyHandler {
        void handleViewTypeChange(int viewType);

        /**
         * order of events
         *
         * - call stop immediately if searching was active
         * - call start with start location to most recent search result. if
         *   there is no recent result then start location will be null
         *
         * @param onBookSearchProxyHandlerCallback to notify caller that
         *        everything was finished
         */
        void handleItemCLick(SearchResult searchResult, OnBookSearchProxyHandlerCallback onBookSearchProxyHandlerCallback);

        /**
         * startLocation is null when no result has arrived yet.
         */
        void handleSearchStart(Location startLocation);
        void handleSearchStop();

        void handleOnStop();
    }

    @Override
    public void onViewTypeChangeRequest(int viewType) {
        onBookSearchResultProxyHandler.handleViewTypeChange(viewType);
    }

    @Override
    public void onNewSearchRequest() {
    }

    @Override
    public void onItemCLick(final SearchResult searchResult) {
        if (onBookSearchResultProxyHandler != null) {
            // A running search is stopped first. The click is carried out only when the engine's
            // next start or stop event runs the pending internal callback.
            if (isRunning()) {
                blockSignals = true;

                onBookSearchProxyHandlerCallback_internal = new OnBookSearchProxyHandlerCallback() {
                    @Override
                    public void onFinished() {
                        // Cleared before anything else, so a later start or stop event cannot run
                        // this continuation a second time.
                        onBookSearchProxyHandlerCallback_internal = null;
                        onBookSearchResultProxyHandler.handleItemCLick(searchResult, new OnBookSearchProxyHandlerCallback() {
                            @Override
                            public void onFinished() {
                                SearchResult lastSearchResult = getLastResult();

                                // Resumes after the newest result. For example, with hits A, B and
                                // C and a click on A, the reader goes to A and the search restarts
                                // at C's end location.
                                onBookSearchResultProxyHandler.handleSearchStart(lastSearchResult == null ? null : lastSearchResult.getEndLocation());
                                blockSignals = false;
                            }
                        });
                    }
                };

                // Set before handleSearchStop, so an onSearchStop arriving during that call is
                // already treated as this class's own stop.
                handleSearchStopRequired = true;
                onBookSearchResultProxyHandler.handleSearchStop();
            } else {
                // Nothing to stop, so the click goes straight to the handler and its completion is
                // ignored.
                onBookSearchResultProxyHandler.handleItemCLick(searchResult, new OnBookSearchProxyHandlerCallback() {
                    @Override
                    public void onFinished() {
                    }
                });
            }
        }
    }

    private boolean isRunning() {
        return onSearchStartCalled && !onSearchStopCalled;
    }

    @Override
    public void onDismiss(Fragment fragment) {
        // Only a result dialog with a tag triggers teardown. A running search is stopped as an
        // internal stop, then the handler is told to finish.
        if (fragment instanceof BookSearchResultDialogFragment) {
            if (fragment.getTag() != null) {
                if (isRunning()) {
                    handleSearchStopRequired = true;
                    onBookSearchResultProxyHandler.handleSearchStop();
                }

                onBookSearchResultProxyHandler.handleOnStop();
            }
        }
    }

    @Override
    public void onResult(SearchResult result) {
        // Stored even while signals are blocked, so late listeners and getLastResult still see it.
        searchResultList.add(result);

        if (!blockSignals) {
            for (OnSearchResultListener onSearchResultListener : onSearchResultListenerList) {
                onSearchResultListener.onResult(result);
            }
        }

        // The counter names the first hit as soon as it comes, so the reader goes there.
        if (searchResultList.size() == 1 && onBookSearchResultProxyHandler != null) {
            // size() equals 1 only once, on the first result ever received, since the list is
            // never cleared; this navigation's completion is ignored.
            onBookSearchResultProxyHandler.handleItemCLick(result, new OnBookSearchProxyHandlerCallback() {
                @Override
                public void onFinished() {
                }
            });
        }
    }

    @Override
    public void onSearchStart() {
        // A new start clears an earlier stop, so isRunning becomes true again.
        onSearchStartCalled = true;
        onSearchStopCalled = false;

        if (!blockSignals) {
            for (OnSearchResultListener onSearchResultListener : onSearchResultListenerList) {
                onSearchResultListener.onSearchStart();
            }
        }

        // Runs the continuation left by onItemCLick, if one is waiting.
        if (onBookSearchProxyHandlerCallback_internal != null) {
            onBookSearchProxyHandlerCallback_internal.onFinished();
        }
    }

    @Override
    public void onSearchStop() {
        // A stop this class asked for leaves onSearchStopCalled false. The flag is consumed here,
        // so later stops count normally.
        if (!handleSearchStopRequired) {
            onSearchStopCalled = true;
        }
        handleSearchStopRequired = false;
        if (!blockSignals) {
            for (OnSearchResultListener onSearchResultListener : onSearchResultListenerList) {
                onSearchResultListener.onSearchStop();
            }
        }

        if (onBookSearchProxyHandlerCallback_internal != null) {
            onBookSearchProxyHandlerCallback_internal.onFinished();
        }
    }

    public void setBookSearchResultProxyHandler(OnBookSearchResultProxyHandler onBookSearchResultProxyHandler) {
        this.onBookSearchResultProxyHandler = onBookSearchResultProxyHandler;
    }

    public String getQuery() {
        return query;
    }

    /**
     * The newest result, or null when none has arrived.
     */
    private SearchResult getLastResult() {
        if (searchResultList.isEmpty()) {
            return null;
        }

        return searchResultList.get(searchResultList.size() - 1);
    }

    public void registerOnSearchResultListener(OnSearchResultListener onSearchResultListener) {
        // Duplicates by equals are ignored. A new listener gets the state so far replayed: start,
        // then each stored result in order, then stop if the search has really finished.
        if (!onSearchResultListenerList.contains(onSearchResultListener)) {
            onSearchResultListenerList.add(onSearchResultListener);

            if (onSearchStartCalled) {
                onSearchResultListener.onSearchStart();

                for (SearchResult searchResult : searchResultList) {
                    onSearchResultListener.onResult(searchResult);
                }
            }

            if (onSearchStopCalled) {
                onSearchResultListener.onSearchStop();
            }
        }
    }

    public void unregisterOnSearchResultListener(OnSearchResultListener onSearchResultListener) {
        // The listener stops receiving forwarded events; stored results are kept.
        onSearchResultListenerList.remove(onSearchResultListener);
    }
}
