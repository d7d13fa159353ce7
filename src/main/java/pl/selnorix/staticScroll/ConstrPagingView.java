/*
 * Shows an adapter's items one page at a time, with previous/next buttons, a page counter and
 * shared loading or empty-state text. Setting an adapter or forcing a refresh starts a
 * CalculatePages task, which splits item positions into Page ranges. It uses a fixed number of
 * items per page when setPageItemCount was given, and otherwise fits measured item heights into
 * the scroll view's height. setPage then inflates the chosen range into the container. Views made
 * by setPage are cached in mItems by adapter position, and selection, indexOf and the click
 * wrappers all look views up there. notifyDataSetChanged appends one trailing item to the last
 * page where it can, and otherwise recalculates.
 */
package pl.selnorix.staticScroll;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Adapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import java.util.ArrayList;

import pl.selnorix.mylibrary.R;

/**
 * pages, mItems, currentPage and selectededPosition must stay in step; currentPage and
 * selectededPosition use -1 to mean no page shown and nothing selected.
 */
@Deprecated
public class ConstrPagingView extends RelativeLayout {

    private static final String TAG = "PagingView";
    private LockableScrollView mScrollView;
    private ViewGroup mContainer;
    private ImageButton mPrev, mNext;


    private Adapter adapter;
    private ArrayList<Page> pages = new ArrayList<>();
    private ArrayList<View> mItems = new ArrayList<>();
    /**
     * Stays -1 until the first page is shown; onPostExecute treats -1 as a request to open the
     * first page.
     */
    private int currentPage = -1;
    private int selectededPosition = -1;
    /**
     * Default click handler selects the clicked view's position; a view missing from mItems gives
     * -1, which leaves every item unhighlighted.
     */
    private View.OnClickListener globalAction = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setSelected(mItems.indexOf(v));
        }
    };
    /**
     * Returning true consumes the long press, so no click follows it.
     */
    private View.OnLongClickListener longAction = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            setSelected(mItems.indexOf(view));
            return true;
        }
    };
    private Guideline mGuidline;
    private View divider;
    private TextView mPagerText;
    private int selectedColor = Color.parseColor("#dadada");
    /**
     * Color value 0 is fully transparent, so by default unselected items show no background.
     */
    private int normalColor = 0;

    private ProgressBar mProgressBar;
    private TextView mBlankProgressText;
    boolean debug = false;
    boolean isSelectable = true;
    boolean showProgressView = true;
    /**
     * Set in onPreExecute and cleared in onPostExecute; volatile because the invalidate thread
     * polls it from another thread.
     */
    volatile boolean isWorking = false;
    /**
     * -1 selects height-based paging; any other value is the fixed number of items per page.
     */
    int onPage = -1;


    private int progressText = R.string.progress_text;
    private int blankText = R.string.blank_text;

    private boolean showBlankView = true;
    private boolean showAllLoaders = true;

    private boolean RTL = false;
    private OnParseEndCallback mEndCallback = null;

    /**
     * Builds the same child views as initViews but reads no XML attributes, so the page counter
     * starts visible here.
     */
    public ConstrPagingView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.constr_staticscroll_view, this);
        RTL = isRTL(context);
        mScrollView = (LockableScrollView) findViewById(R.id.scrollView);
        mContainer = (LinearLayout) findViewById(R.id.container);
        mPrev = (ImageButton) findViewById(R.id.prevButton);
        mNext = (ImageButton) findViewById(R.id.nextButton);
        mGuidline = (Guideline) findViewById(R.id.guideline);
        divider = findViewById(R.id.wifi_area_separator);
        mPagerText = (TextView) findViewById(R.id.pager_text);

        mProgressBar = (ProgressBar) findViewById(R.id.progressBar_view);
        mBlankProgressText = findViewById(R.id.blank_progress_text);

        setOnClickListeners();
        showButtonsLay(false);
        divider.setVisibility(View.GONE);

        if (RTL) {
            mPrev.setImageDrawable(getResources().getDrawable(R.drawable.arrow_right));
            mNext.setImageDrawable(getResources().getDrawable(R.drawable.arrow_left));
        }
        // A Handler built without a Looper uses the constructing thread's looper, normally the UI
        // thread; background code posts view work through it.
        handler = new Handler();
    }

    public ConstrPagingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public ConstrPagingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context, attrs);
    }

    /**
     * Show debug info
     */
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * Setup color for unselected view
     */
    public ConstrPagingView setNormalColor(int normalColor) {
        this.normalColor = normalColor;
        return this;
    }

    /**
     * Setup color for selected view
     */
    public ConstrPagingView setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
        return this;
    }

    /**
     * Turn on or turn off selectable mode (if you dont have to user able select single select one item)
     */
    public void setSelectable(boolean selectable) {
        isSelectable = selectable;
    }

    /**
     * (optional) Show progress bar or not (default value is true)
     */
    public void showProgressView(boolean showProgressView) {
        this.showProgressView = showProgressView;
    }

    /**
     * @return <b>true</b> if static-scroll doing somthing with inner elements, else <b>false</b>
     */
    public boolean isWorking() {
        return isWorking;
    }

    /**
     * (optional) - setup this if you want create static view pages with N-item in it
     *
     * @param onPage - (optional value) count of view on some page
     */
    public void setPageItemCount(int onPage) {
        // Takes effect at the next page calculation (setAdapter, forceNotifyAll or a recalculating
        // notifyDataSetChanged); -1 restores height-based paging.
        this.onPage = onPage;
    }

    /**
     * Disable scrolling of the inner scroll view
     */
    public void forceDisableScroll() {
        mScrollView.setScrollingEnabled(false);
    }

    /**
     * Set optional text for loading view
     *
     * @param progressText - text view string resource
     */
    public void setProgressText(int progressText) {
        this.progressText = progressText;
    }

    /**
     * Set optional text for blank view
     *
     * @param blankText - text view string resource
     */
    public void setBlankText(int blankText) {
        this.blankText = blankText;
    }

    /**
     * Hide blank view when adapter has no view
     */
    public void hideBlankView() {
        this.showBlankView = false;
    }

    /**
     * All hides loading/blank view
     */
    public void hideAllLoaders() {
        this.showAllLoaders = false;
    }

    /**
     * (optional) Force right-to-left mode on or off
     *
     * @param RTL - boolean
     */
    public void setRTL(boolean RTL) {
        // Only changes the counter text order from now on; the arrow icons were already chosen in
        // the constructor.
        this.RTL = RTL;
    }

    /**
     * Optional parse callback
     */
    public void setParseEndCallback(OnParseEndCallback endCallback) {
        this.mEndCallback = endCallback;
    }

    /**
     * Reads showCounter (default true) and recycles the TypedArray before inflating, then wires
     * the child views the same way as the context-only constructor.
     */
    private void initViews(Context context, AttributeSet attrs) {
        //pobranie właściwości z XML
        TypedArray typedArray = context.getTheme()
                .obtainStyledAttributes(attrs, R.styleable.StaticScrollView, 0, 0);
        boolean showCounter = typedArray.getBoolean(R.styleable.StaticScrollView_showCounter, true);
        typedArray.recycle();
        LayoutInflater.from(context).inflate(R.layout.constr_staticscroll_view, this);
        RTL = isRTL(context);
        mScrollView = (LockableScrollView) findViewById(R.id.scrollView);
        mContainer = (LinearLayout) findViewById(R.id.container);
        mPrev = (ImageButton) findViewById(R.id.prevButton);
        mNext = (ImageButton) findViewById(R.id.nextButton);
        divider = findViewById(R.id.wifi_area_separator);
        mPagerText = (TextView) findViewById(R.id.pager_text);

        mProgressBar = (ProgressBar) findViewById(R.id.progressBar_view);
        mGuidline = (Guideline) findViewById(R.id.guideline);
        mBlankProgressText = findViewById(R.id.blank_progress_text);

        setOnClickListeners();
        showButtonsLay(false);
        divider.setVisibility(View.GONE);
        //(Jeśli flaga ustawiona przez xml na false) ukrycie licznika stron
        if (!showCounter)
            mPagerText.setVisibility(GONE);

        //Obsługa jezyków RTL
        if (RTL) {
            mPrev.setImageDrawable(getResources().getDrawable(R.drawable.arrow_right));
            mNext.setImageDrawable(getResources().getDrawable(R.drawable.arrow_left));
        }
        handler = new Handler();
    }

    private void setOnClickListeners() {
        mPrev.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPrevPage();
            }
        });
        mNext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showNextPage();
            }
        });
    }

    /**
     * Rounds to the nearest pixel: 50 dp at density 2.625 gives 131.25 + 0.5 = 131.75, truncated
     * to 131.
     */
    private int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) ((float) dp * density + 0.5f);
    }

    /**
     * Show page view (change views in ViewGroup)
     */
    private void setPage(int page) {
        // Out-of-range pages are ignored, so showNextPage on the last page and showPrevPage on the
        // first do nothing.
        if (page >= pages.size()) return;
        if (page < 0) return;

        currentPage = page;
        mContainer.removeAllViews();
        // Every visit inflates fresh views through adapter.getView with no convert view, replacing
        // the cached views for these positions and attaching the current globalAction and
        // longAction.
        for (int i = pages.get(page).firstIndex; i <= pages.get(page).lastIndex; i++) {

            View v = adapter.getView(i, null, null);
            v.setOnClickListener(globalAction);
            v.setOnLongClickListener(longAction);
            mContainer.addView(v);
            // set throws when i is past the end of mItems; the catch then fills the gap with
            // freshly inflated views so index i matches adapter position i. With an empty list and
            // i = 3, views for 0, 1 and 2 are added before v goes in at 3.
            try {
                mItems.set(i, v);
            } catch (Exception e) {
                while (mItems.size() < i) mItems.add(adapter.getView(mItems.size(), null, null));
                mItems.add(i, v);
            }


            // Re-applies the highlight when the remembered selection falls on this page.
            if (i == selectededPosition)
                setSelected(i);

        }
        // Page 2 of 4 reads "2/4", or "4/2" in RTL mode.
        if (!RTL)
            mPagerText.setText((page + 1) + "/" + pages.size());
        else
            mPagerText.setText((pages.size()) + "/" + (page + 1));


        checkButtons();
    }

    /**
     * Disable next/prev page buttons if it is not possible
     */
    private void checkButtons() {
        // On the first page only Next is enabled, on the last only Prev, and in between both. The
        // final check covers a single page, where index 0 is both first and last, so both buttons
        // end up disabled.
        if (currentPage == 0) {
            mPrev.setEnabled(false);
            mNext.setEnabled(true);
        } else if (currentPage == pages.size() - 1) {
            mPrev.setEnabled(true);
            mNext.setEnabled(false);
        } else {
            mPrev.setEnabled(true);
            mNext.setEnabled(true);
        }
        if (currentPage == 0)
            if (pages.size() == 1) {
                mPrev.setEnabled(false);
                mNext.setEnabled(false);
            }

    }

    /**
     * Show buttons layout in view (every time when adding new view check is counter text and buttons is visible)
     */
    private void showButtonsLay(boolean show) {

        // Showing puts the guideline at 0.90 and restores the buttons only when Next is INVISIBLE,
        // the state onPreExecute leaves them in. Hiding puts the guideline at 1f and hides the
        // divider, but leaves the buttons' own visibility as it is.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) mGuidline.getLayoutParams();

        if (show) {
            if (mNext.getVisibility() == INVISIBLE) {

                mNext.setVisibility(VISIBLE);
                mPrev.setVisibility(VISIBLE);
                divider.setVisibility(View.VISIBLE);

            }
            params.guidePercent = 0.90f;
        } else {
            params.guidePercent = 1f;
            divider.setVisibility(View.GONE);
        }
        mGuidline.setLayoutParams(params);

    }

    /**
     * Set current page (position + 1)
     */
    public void setCurrentPage(int page) {
        // Page numbers are 1-based and clamped: with 3 pages, 0 or less opens the first page and 5
        // opens the third.
        if ((page - 1) < 0) {
            setPage(0);
        } else if ((page - 1) >= pages.size()) {
            setPage(pages.size() - 1);
        } else
            setPage(page - 1);
    }

    /**
     * Returns the page count, which is also the 1-based number of the last page.
     */
    public int getLastPage() {
        return pages.size();
    }

    /**
     * Set next page
     */
    public void showNextPage() {
        setPage(currentPage + 1);
    }

    /**
     * Set prev page
     */
    public void showPrevPage() {
        setPage(currentPage - 1);
    }

    /**
     * Set adapter
     */
    public void setAdapter(StaticAdapter adapter) {
        // Drops old ranges, cached views and the selection before recalculating; currentPage -1
        // makes onPostExecute open the first page.
        this.selectededPosition = -1;
        pages.clear();
        mItems.clear();
        currentPage = -1;
        mContainer.removeAllViews();
        this.adapter = adapter;
        put();
    }

    /**
     * Same reset as the StaticAdapter overload; these two types are the ones setSelected casts the
     * adapter to.
     */
    public void setAdapter(StaticCursorAdapter adapter) {
        this.selectededPosition = -1;
        pages.clear();
        mItems.clear();
        currentPage = -1;
        mContainer.removeAllViews();
        this.adapter = adapter;
        put();
    }

    /**
     * Remove adapter
     */
    public void clear() {
        // With a null adapter, notifyDataSetChanged empties the container and shows the blank
        // view, unless the invalidate thread is still alive, in which case it only flags a
        // recalculation.
        this.adapter = null;
        notifyDataSetChanged();
    }

    /**
     * Bind click action to all items that will be added to view
     *
     * @param action - click action OnClickListener
     */
    @Deprecated
    public ConstrPagingView setOnItemClickListener(final OnClickListener action) {
        // Only views created after this call get the new handler; views already in the container
        // keep the old one until setPage inflates them again.
        globalAction = new OnClickListener() {
            @Override
            public void onClick(View view) {
                setSelected(view);
                action.onClick(view);
            }
        };
        return this;
    }

    /**
     * Bind longclick action to all items that will be added to view
     *
     * @param longAction - lonlick action OnLongClickListener
     */
    @Deprecated
    public ConstrPagingView setOnItemLongClickListener(final OnLongClickListener longAction) {
        // The wrapper selects the view first, then calls the listener, and returns true whatever
        // the listener returns.
        this.longAction = new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                setSelected(view);
                longAction.onLongClick(view);
                return true;
            }
        };
        return this;
    }


    /**
     * Bind click action to all items that will be added to view
     *
     * @param action - click action => OnPagingItemClickListener
     */
    public ConstrPagingView setOnItemClickListener(final OnPagingItemClickListener action) {
        // The index passed on is the view's position in mItems, which is the adapter position, or
        // -1 for a view not cached there.
        globalAction = new OnClickListener() {
            @Override
            public void onClick(View view) {
                setSelected(view);
                action.onClick(view, indexOf(view));
            }
        };
        return this;
    }

    /**
     * Bind longclick action to all items that will be added to view
     *
     * @param longAction - lonlick action OnPagingItemLongClickListener
     */
    public ConstrPagingView setOnItemLongClickListener(final OnPagingItemLongClickListener longAction) {
        // Like the click variant: it selects first, passes the mItems index, and always consumes
        // the long press.
        this.longAction = new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                setSelected(view);
                longAction.onLongClick(view, indexOf(view));
                return true;
            }
        };
        return this;
    }

    private Handler handler;
    /**
     * Set by notifyDataSetChanged while mInvalidateTimer is alive; the thread reads it once, after
     * isWorking drops.
     */
    volatile boolean invalidate = false;

    /**
     * Spins until no calculation is running. If a refresh was requested in the meantime, it posts
     * CalculatePages to the handler's thread, because AsyncTask.execute has to be called on the UI
     * thread, then interrupts itself and clears the flag. The body runs once and the thread ends.
     */
    Thread mInvalidateTimer = new Thread(new Runnable() {
        @Override
        public void run() {
            while (isWorking) ;
            if (invalidate) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        new CalculatePages().execute();
                    }
                });
                mInvalidateTimer.interrupt();
                invalidate = false;
            }
        }
    });

    /**
     * An empty adapter skips the task and shows the blank view directly; otherwise pages are
     * calculated asynchronously.
     */
    private void put() {
        if (getAdapter().getCount() != 0) {
            /**
             * parsing and add pages
             */
            new CalculatePages().execute();
        } else {
            mContainer.removeAllViews();
            setProgressView(false);
            setBlankView(true);
        }
    }

    public void notifyDataSetChanged() {

        // While the invalidate thread is alive and not interrupted, changes are only flagged, so
        // several calls during one calculation collapse into a single recalculation.
        if (mInvalidateTimer.isAlive() && !mInvalidateTimer.isInterrupted()) {
            invalidate = true;
            return;
        }

        /*
         * theres is no adapter - hide all view
         */
        if (adapter == null) {
            mContainer.removeAllViews();
            showButtonsLay(false);
            divider.setVisibility(View.GONE);
            setBlankView(true);
        } else {
            if (getAdapter().getCount() != 0) {
                setProgressView(false);
                setBlankView(false);
                showButtonsLay(true);
                divider.setVisibility(View.VISIBLE);
                notifyAddingView();
            } else {
                mContainer.removeAllViews();
                setBlankView(true);
            }
        }

        // A Thread can be started only once, so start is attempted only in state NEW; after the
        // thread ends, every later call goes straight to the branches above.
        if (mInvalidateTimer.getState() == Thread.State.NEW)
            mInvalidateTimer.start();
    }

    @SuppressWarnings("ForLoopReplaceableByForEach")
    private void notifyAddingView() {

        // Handles one item appended at the adapter's end in fixed-count mode. With onPage 3 and
        // pages [0..2] and [3..4], a new item 5 extends the last page to [3..5].
        if ((pages.size() != 0) && (pages.get(pages.size() - 1).itemCount < onPage) && (onPage != -1)) {

            // add only one item on last page
            View v = adapter.getView(adapter.getCount() - 1, null, null);
            v.setOnClickListener(globalAction);
            v.setOnLongClickListener(longAction);
            // Appended to mItems, where it matches its adapter position only if every earlier
            // position is already cached.
            mItems.add(v);
            // The view is shown now only if the last page is on screen; otherwise it appears when
            // that page is next opened.
            if (pages.size() - 1 == currentPage) {
                mContainer.addView(v);
            }
            pages.get(pages.size() - 1).addItem();
        } else if ((pages.size() != 0) && (pages.get(pages.size() - 1).itemCount == onPage) && (onPage != -1)) {

            // add next page with only one item
            View v = adapter.getView(adapter.getCount() - 1, null, null);
            v.setOnClickListener(globalAction);
            v.setOnLongClickListener(longAction);
            mItems.add(v);

            // When the last page is full, say ending at 5 with onPage 3, the new item becomes a
            // one-item page [6..6]; commit sets its itemCount to 1.
            Page page = new Page(pages.get(pages.size() - 1).lastIndex + 1, pages.get(pages.size() - 1).lastIndex + 1);
            page.commit();
            pages.add(page);
            if (pages.size() - 1 == currentPage) {
                mContainer.addView(v);
            }
            // The page count grew while the current page stayed the same, so the counter and
            // buttons are refreshed here.
            if (!RTL)
                mPagerText.setText((currentPage + 1) + "/" + pages.size());
            else
                mPagerText.setText((pages.size()) + "/" + (currentPage + 1));
            checkButtons();

        } else {
            // Height-based mode, or no pages yet: the whole layout is recalculated.
            new CalculatePages().execute();
        }
    }


    /**
     * Always recalculates from scratch, or shows the blank view when there is no adapter, without
     * the one-item shortcut or the deferral flag.
     */
    public void forceNotifyAll() {
        mContainer.removeAllViews();
        if (adapter == null) {
            showButtonsLay(false);
            divider.setVisibility(View.GONE);
            setBlankView(true);
            return;
        }
        new CalculatePages().execute();
    }

    /**
     * @return bind adapter
     */
    public Adapter getAdapter() {
        return adapter;
    }

    /**
     * @return adapter count
     */
    public int getCount() {
        // A missing adapter counts as 0 items.
        if (adapter == null)
            return 0;
        else
            return adapter.getCount();
    }

    /**
     * @return view from viewgroup by position
     */
    public View getView(int position) {
        // A position equal to the adapter count yields null; other positions are read from mItems,
        // which holds only views made by setPage or the append path.
        if (position == adapter.getCount())
            return null;
        else
            return mItems.get(position);
    }

    /**
     * @return position view in viewgroup
     */
    public int indexOf(View view) {
        return mItems.indexOf(view);
    }

    /**
     * @return bind item from adapter
     */
    public Object getItemFromPosition(int position) {
        return adapter.getItem(position);
    }

    public Object getItemFromView(View theView) {
        // A view missing from mItems gives index -1, which is passed on to adapter.getItem.
        return adapter.getItem(mItems.indexOf(theView));

    }

    /**
     * Set view selected
     */
    public void setSelected(final int position) {
        // The position is stored even when selection is off, so getSelected still reports it.
        selectededPosition = position;
        if (isSelectable) {

            // Every cached view goes back to normalColor first. The selected one is painted 300 ms
            // later on this thread's looper, and a failed lookup, such as position -1, is ignored.
            for (View v : mItems)
                v.setBackgroundColor(normalColor);

            Handler hand = new Handler();
            hand.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        mItems.get(selectededPosition).setBackgroundColor(selectedColor);
                    } catch (Exception ignored) {
                    }
                }
            }, 300);

            // The adapter is told as well; any adapter that is not a StaticAdapter is treated as a
            // StaticCursorAdapter.
            if (adapter instanceof StaticAdapter)
                ((StaticAdapter) adapter).setSelected(selectededPosition);
            else
                ((StaticCursorAdapter) adapter).setSelected(selectededPosition);
        }
    }

    /**
     * Set view selected
     */
    public void setSelected(View view) {
        setSelected(mItems.indexOf(view));
    }

    /**
     * @return selected item from adapter
     */
    public Object getSelected() {
        // Returns the adapter item even when selection is disabled, whereas getSelectedView
        // returns null in that case.
        if (selectededPosition == -1) {
            return null;
        } else {
            return adapter.getItem(selectededPosition);
        }
    }

    /**
     * @return selected view
     */
    public View getSelectedView() {
        if (!isSelectable || selectededPosition == -1)
            return null;
        return mItems.get(selectededPosition);
    }

    /**
     * @return selected item position
     */
    public int getSelectededPosition() {
        return selectededPosition;
    }

    /**
     * Show blank view when no have any views in adapter
     *
     * @param visible - visibiity
     */
    public void setBlankView(boolean visible) {
        // Does nothing unless both showBlankView and showAllLoaders are on; the progress bar is
        // always hidden here.
        if (showBlankView && showAllLoaders) {
            mProgressBar.setVisibility(GONE);
            mBlankProgressText.setText(getResources().getText(blankText));
            mBlankProgressText.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /**
     * Show progress view
     *
     * @param visible - visibiity
     */
    public void setProgressView(boolean visible) {
        if (showProgressView && showAllLoaders) {
            // setBlankView runs first, then this method overwrites the shared text view's text and
            // visibility. The result is progress text when visible, and hidden text when not.
            setBlankView(!visible);
            mProgressBar.setVisibility(visible ? VISIBLE : GONE);
            mBlankProgressText.setText(getResources().getText(progressText));
            mBlankProgressText.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public void showCounter(boolean counter) {
        mPagerText.setVisibility(counter ? VISIBLE : GONE);
    }

    /**
     * Reads the layout direction of the current configuration.
     */
    public boolean isRTL(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * An inclusive range of adapter positions. itemCount changes only through commit, so commit
     * must follow any change to the bounds; for example, Page(3, 5).commit() gives 3.
     */
    private class Page {
        int firstIndex;
        int lastIndex;
        int itemCount;

        Page(int firstIndex, int lastIndex) {
            this.firstIndex = firstIndex;
            this.lastIndex = lastIndex;
        }

        void commit() {
            itemCount = lastIndex - firstIndex + 1;
        }

        /**
         * Extends the range by one position at its end and recounts.
         */
        void addItem() {
            lastIndex += 1;
            commit();
        }
    }

    /**
     * Count pages
     */
    private class CalculatePages extends AsyncTask<Adapter, Void, Void> {
        /**
         * Lets the layout listeners reach the enclosing view's fields.
         */
        final ConstrPagingView outerView() {
            return ConstrPagingView.this;
        }

        /**
         * -1 marks a measurement not yet taken; doInBackground waits until rootHeight,
         * containerViewHeight and bottomLayHeight are all set.
         */
        int rootHeight = -1;
        int containerViewHeight = -1;
        int itemsHeights[];
        int currentConteinerViewHeight = -1;
        int bottomLayHeight = -1;
        /**
         * Cleared by createStaticPages or createPages; in dynamic mode the background thread spins
         * until it drops.
         */
        boolean isParsing = true;


        @Override
        protected void onPreExecute() {
            // Runs on the UI thread. It shows the progress view, disables and hides navigation,
            // and registers the scroll-view height listener before the background wait starts.
            if (debug) Log.e("CalculatePages", "onPreExecute");
            super.onPreExecute();
            isWorking = true;

            if (mEndCallback != null) mEndCallback.onParseStart();
            setProgressView(true);
            showButtonsLay(true);
            mNext.setEnabled(false);
            mPrev.setEnabled(false);
            divider.setVisibility(View.INVISIBLE);
            mNext.setVisibility(View.INVISIBLE);
            mPrev.setVisibility(View.INVISIBLE);
            mPagerText.setText("");
            calculateBottomLayHeight();
            calculateContainerViewHeight();
            // INVISIBLE rather than GONE keeps the scroll view in the layout, so it still gets a
            // height for containerViewHeight.
            mScrollView.setVisibility(View.INVISIBLE);

            if (showAllLoaders && showProgressView) {
                mProgressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progressbar_anim));
                mProgressBar.setVisibility(View.VISIBLE);

            }
        }


        @Override
        protected Void doInBackground(Adapter... adapters) {
            if (debug) Log.e("CalculatePages", "doInBackground");

            // Fixed-count mode needs no measurements, so it splits positions right here on the
            // background thread, replacing the pages field from there.
            if (onPage != -1)

            /*
             * STATIC VIEW PAGE
             */
            {
                createStaticPages();


            } else /*
             * DYNAMIC VIEW PAGE
             */
            {

                // View work must happen on the UI thread, so putViews is posted and this thread
                // busy-waits until the layout listeners fill in the heights.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        putViews();
                    }
                });

                while (rootHeight == -1 || containerViewHeight == -1 || bottomLayHeight == -1) ;

                if (debug) {
                    Log.e("ROOT_HEIGTH", String.valueOf(rootHeight));
                    Log.e("CONTAINER_HEIGHT", String.valueOf(containerViewHeight));
                    Log.e("BOTTOM_LAY_HEIGHT", String.valueOf(bottomLayHeight));
                }

                // Page splitting also runs on the UI thread; this thread waits for isParsing to
                // drop, so onPostExecute sees finished pages.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        createPages();
                    }
                });

                while (isParsing) ;
            }
            /*
             * DYNAMIC VIEW PAGE END
             */
            return null;
        }


        /**
         * FOR STATIC PAGES
         */
        private void createStaticPages() {
            // Integer division gives the number of full pages, and leftovers form one shorter
            // page. With 7 items and onPage 3 the pages are [0..2], [3..5], then [6..6]. Fewer
            // items than onPage give a single page [0..count-1].
            pages = new ArrayList<>();
            int pageCount = 0;
            int neededPageCount = getAdapter().getCount() / onPage;

            if (neededPageCount == 0) {
                Page page = new Page(0, getAdapter().getCount() - 1);
                page.commit();
                pages.add(page);
                isParsing = false;
                return;
            }

            for (int i = 0; i < neededPageCount; i++) {
                Page page;
                if (i == 0)
                    page = new Page(i, onPage - 1);
                else
                    page = new Page(pages.get(pageCount - 1).lastIndex + 1, pages.get(pageCount - 1).lastIndex + onPage);
                page.commit();
                pages.add(page);
                pageCount++;
            }

            if (pages.get(pageCount - 1).lastIndex < getAdapter().getCount() - 1) {
                pages.add(new Page(pages.get(pageCount - 1).lastIndex + 1, getAdapter().getCount() - 1));
                pages.get(pageCount).commit();
            }

            isParsing = false;
        }

        /**
         * END FOR STATIC PAGES
         */


        private void putViews() {

            // Inflates every adapter item into the container so the next layout pass can measure
            // them. The one-shot listener then stores each child's height, clears mItems for
            // setPage to refill, and sets rootHeight, which releases the waiting background
            // thread.
            int index = 0;
            mContainer.removeAllViews();
            if (adapter != null) {

                while (index < adapter.getCount()) {

                    View v = adapter.getView(index, null, null);

                    mContainer.addView(v);
                    index++;
                }

                mContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // Sized by the adapter count, which equals the child count because
                                // putViews added one child per item.
                                itemsHeights = new int[outerView().adapter.getCount()];
                                int index = 0;
                                mItems.clear();
                                while (index < mContainer.getChildCount()) {

                                    View v = mContainer.getChildAt(index);

                                    try {
                                        v.measure(v.getWidth(), v.getHeight());
                                    } catch (Exception ignored) {
                                    }

                                    itemsHeights[index] = v.getHeight();

                                    if (debug) Log.e("ITEM_" + index, "HEIGHT=" + itemsHeights[index]);
                                    index++;
                                }
                                // rootHeight is used only to release the background wait and in
                                // debug logs.
                                rootHeight = calculateRootHeight();
                                mContainer.getViewTreeObserver()
                                        .removeOnGlobalLayoutListener(this);

                            }
                        });
            }
        }


        private void createPages() {

            // Greedy fill: item 0 always opens page 0, and each later item joins the current page
            // if it fits in the remaining height. With a 500 px container and heights 200, 200,
            // 200, items 0 and 1 leave 100, item 2 does not fit, and the pages are [0..1] and
            // [2..2].
            mContainer.removeAllViews();
            pages = new ArrayList<>();
            pages.add(new Page(0, 0));
            int pageCount = 0;


            for (int index = 0; index < getAdapter().getCount(); index++) {

                if (index == 0 || canAddView(index)) {
                    pages.get(pageCount).lastIndex = (index);
                    currentConteinerViewHeight -= itemsHeights[index];
                } else {
                    // The new page always takes the item that overflowed, so an item taller than
                    // the container still gets a page of its own; the remaining height restarts
                    // from the full container height minus that item.
                    currentConteinerViewHeight = containerViewHeight - itemsHeights[index];
                    pages.get(pageCount).commit();
                    pages.add(new Page(index, index));
                    pageCount++;
                    if (debug)
                        Log.e("NEW", "---------------------------------------------------------------------------");
                }
            }

            pages.get(pageCount).commit();
            isParsing = false;
        }

        /**
         * An item fits when the remaining space minus its height is zero or more; an item of 100
         * px fits exactly into 100 px remaining.
         */
        private boolean canAddView(int item) {
            int heightOfItemInPage = itemsHeights[item];
            int spaceRemained = currentConteinerViewHeight - heightOfItemInPage;


            if (debug)
                Log.e("CALCULATING", currentConteinerViewHeight + " - " + heightOfItemInPage + "=" + spaceRemained + " ADDED=" + (spaceRemained >= 0));

            return spaceRemained < 0 ? false : true;
        }


        // calculate height of scrollview that depends of relativeparent view in scrollview
        private void calculateContainerViewHeight() {
            // The listener removes itself first, then reads the scroll view's height after the
            // next layout, seeding both the page height and the remaining height.
            mScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    containerViewHeight = outerView().mScrollView.getHeight();
                    currentConteinerViewHeight = containerViewHeight;
                }
            });


        }

        //calculate sum height of every item in adapter
        private int calculateRootHeight() {
            int sumHeight = 0;
            for (int i = 0; i < mContainer.getChildCount(); i++) {
                View v = mContainer.getChildAt(i);
                try {
                    // measure(0, 0) passes unspecified specs, so each child reports its natural
                    // height regardless of the container.
                    v.measure(0, 0);
                } catch (Exception ignored) {
                }
                sumHeight += v.getMeasuredHeight();
            }
            return sumHeight;
        }

        private void calculateBottomLayHeight() {
            // Set synchronously, so this part of the wait condition is already met; it is
            // otherwise used only in debug logs.
            bottomLayHeight = dpToPx(getContext(), 50);
        }


        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            if (debug) Log.e("CalculatePages", "onPostExecute");

            // Keeps the current page if it still exists. On a first run, or when fewer pages
            // remain, it opens page 0; for example, currentPage 4 with 3 pages goes to the first
            // page.
            if (currentPage == -1 || pages.size() - 1 < currentPage)
                setPage(0);
            else
                setPage(currentPage);

            // A single page needs no navigation, so the button bar is hidden.
            if (pages.size() == 1) {
                showButtonsLay(false);

            } else
                showButtonsLay(true);

            if (showAllLoaders && showProgressView) {
                mProgressBar.setVisibility(View.GONE);
            }

            mScrollView.setVisibility(View.VISIBLE);

            // isWorking is cleared before the callback, so onParseEnd and the invalidate thread
            // both see the calculation as finished.
            isWorking = false;
            if (mEndCallback != null) mEndCallback.onParseEnd();

            // The final reset hides the progress bar and the shared text.
            setProgressView(false);
        }
    }

}
