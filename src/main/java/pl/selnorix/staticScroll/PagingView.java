/*
 * A RelativeLayout that shows an adapter's item views one page at a time inside a scroll view,
 * with previous/next buttons, a page counter and a blank or progress overlay. setAdapter resets
 * all state, and put waits for the scroll view's next layout before starting a CalculatePages
 * task. That task either splits positions into pages of a fixed count (onPage) or inflates every
 * item, measures the heights and packs them greedily into pages that fit the scroll view.
 * onPostExecute then shows a page through setPage, which rebuilds the container for that page's
 * range and records each view in mItems by adapter position. Click handlers, selection and lookups
 * all depend on mItems. The shared isWorking flag marks a running calculation, and a background
 * thread uses it to delay a recalculation requested by notifyDataSetChanged.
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

import java.util.ArrayList;

import pl.selnorix.mylibrary.R;

public class PagingView extends RelativeLayout {

    private static final String TAG = "PagingView";
    private Adapter adapter;
    /**
     * Ordered, inclusive ranges of adapter positions, one per page. CalculatePages replaces this
     * list, and notifyAddingView and deleteItem adjust it in place.
     */
    private ArrayList<Page> pages = new ArrayList<>();
    /**
     * Item views indexed by adapter position. Entries can be null padding for positions whose page
     * has not been shown yet. indexOf on this list maps a clicked view back to its position.
     */
    private ArrayList<View> mItems = new ArrayList<>();
    /**
     * -1 means no page has been shown yet; onPostExecute then falls back to page 0.
     */
    private int currentPage = -1;
    /**
     * Adapter position of the highlighted item, or -1 when nothing is selected.
     */
    private int selectededPosition = -1;
    /**
     * Default click handler only selects. A view not held in mItems yields -1, which clears every
     * highlight and passes -1 to the adapter.
     */
    private View.OnClickListener globalAction = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setSelected(mItems.indexOf(v));
        }
    };
    /**
     * Returning true consumes the long press, so no ordinary click follows it.
     */
    private View.OnLongClickListener longAction = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            setSelected(mItems.indexOf(v));
            return true;
        }
    };
    /**
     * normalColor 0 is fully transparent in ARGB, so unselected items show no background of their
     * own.
     */
    private int selectedColor = Color.parseColor("#dadada");
    private int normalColor = 0;
    boolean debug = false;
    boolean isSelectable = true;
    boolean showProgressView = true;
    /**
     * Volatile because the mInvalidateTimer thread spins on it while the UI thread sets and clears
     * it.
     */
    volatile boolean isWorking = false;
    /**
     * -1 selects height-based paging; any other value is the fixed number of items per page.
     */
    int onPage = -1;
    /**
     * String resource ids, resolved through getResources().getText each time an overlay is shown.
     */
    private int progressText = R.string.progress_text;
    private int blankText = R.string.blank_text;
    private boolean showBlankView = true;
    /**
     * Both overlay methods check this flag, so clearing it suppresses the blank view and the
     * progress view alike.
     */
    private boolean showAllLoaders = true;
    /**
     * The constructors overwrite this from the system layout direction, and only they pick the
     * arrow icons. setRTL called later therefore changes the counter order but not the arrows.
     */
    private boolean RTL = false;
    private OnParseEndCallback mEndCallback = null;

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public PagingView setNormalColor(int normalColor) {
        this.normalColor = normalColor;
        return this;
    }

    public PagingView setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
        return this;
    }

    public void setSelectable(boolean selectable) {
        isSelectable = selectable;
    }

    public void showProgressView(boolean showProgressView) {
        this.showProgressView = showProgressView;
    }

    public boolean isWorking() {
        return isWorking;
    }

    /**
     * If set to a value != -1, pages are split by a fixed item count instead of measured item heights.
     *
     * @param onPage items count on page, or -1 to split pages by height
     */
    public void setPageItemCount(int onPage) {
        this.onPage = onPage;
    }

    /**
     * Sets scrolling enabled false
     */
    public void forceDisableScroll() {
        mScrollView.setScrollingEnabled(false);
    }

    public void setProgressText(int progressText) {
        this.progressText = progressText;
    }

    public void setBlankText(int blankText) {
        this.blankText = blankText;
    }

    public void hideBlankView() {
        showBlankView = false;
    }

    public void hideAllLoaders() {
        showAllLoaders = false;
    }

    public void setRTL(boolean RTL) {
        this.RTL = RTL;
    }

    public void setParseEndCallback(OnParseEndCallback callback) {
        this.mEndCallback = callback;
    }

    /**
     * Does the same setup as initViews but reads no XML attributes, so the page counter stays
     * visible.
     */
    public PagingView(Context context) {
        super(context);

        LayoutInflater mInflater = LayoutInflater.from(context);
        mInflater.inflate(R.layout.paging_view, this);

        RTL = isRTL(context);

        mScrollView = (LockableScrollView) findViewById(R.id.scrollView);
        mContainer = (LinearLayout) findViewById(R.id.container);
        mPrev = (ImageButton) findViewById(R.id.prevButton);
        mNext = (ImageButton) findViewById(R.id.nextButton);
        mButtonsLay = (LinearLayout) findViewById(R.id.buttons_lay);
        divider = findViewById(R.id.wifi_area_separator);
        mPagerText = (TextView) findViewById(R.id.pager_text);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar_view);
        mBlankProgressView = (RelativeLayout) findViewById(R.id.blank_progress_view);
        mBlankProgressText = (TextView) findViewById(R.id.blank_progress_text);
        mBlankProgressBar = (ProgressBar) findViewById(R.id.blank_progressbar);

        setOnClickListeners();
        // The button row and divider start hidden; onPostExecute or notifyDataSetChanged show them
        // once there is content.
        mButtonsLay.setVisibility(GONE);
        divider.setVisibility(GONE);
        if (RTL) {
            mPrev.setImageDrawable(getResources().getDrawable(R.drawable.arrow_right));
            mNext.setImageDrawable(getResources().getDrawable(R.drawable.arrow_left));
        }
        // The Handler binds to the constructing thread's looper, normally the UI thread.
        // Background code posts view work through it.
        handler = new Handler();
    }

    public PagingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public PagingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    private LockableScrollView mScrollView;
    private ViewGroup mContainer;
    private ImageButton mPrev;
    private ImageButton mNext;
    private LinearLayout mButtonsLay;
    private View divider;
    private TextView mPagerText;
    private ProgressBar mProgressBar;
    private RelativeLayout mBlankProgressView;
    private TextView mBlankProgressText;
    private ProgressBar mBlankProgressBar;

    /**
     * The showCounter attribute defaults to true. The TypedArray is recycled right after reading,
     * before inflation, because nothing else is read from it.
     */
    private void initViews(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().
                obtainStyledAttributes(
                        attrs,
                        R.styleable.StaticScrollView,
                        0, 0
                );

        boolean showIndexCounter = a.getBoolean(R.styleable.StaticScrollView_showCounter, true);
        a.recycle();

        LayoutInflater mInflater = LayoutInflater.from(context);
        mInflater.inflate(R.layout.paging_view, this);

        RTL = isRTL(context);

        mScrollView = (LockableScrollView) findViewById(R.id.scrollView);
        mContainer = (LinearLayout) findViewById(R.id.container);
        mPrev = (ImageButton) findViewById(R.id.prevButton);
        mNext = (ImageButton) findViewById(R.id.nextButton);
        mButtonsLay = (LinearLayout) findViewById(R.id.buttons_lay);
        divider = findViewById(R.id.wifi_area_separator);
        mPagerText = (TextView) findViewById(R.id.pager_text);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar_view);
        mBlankProgressView = (RelativeLayout) findViewById(R.id.blank_progress_view);
        mBlankProgressText = (TextView) findViewById(R.id.blank_progress_text);
        mBlankProgressBar = (ProgressBar) findViewById(R.id.blank_progressbar);

        setOnClickListeners();
        mButtonsLay.setVisibility(GONE);
        divider.setVisibility(GONE);
        if (!showIndexCounter) {
            mPagerText.setVisibility(GONE);
        }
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
     * Rounds to the nearest pixel. For example, 1 dp at density 2.625 gives 2.625 + 0.5 = 3.125,
     * which truncates to 3.
     */
    private int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) ((float) dp * density + 0.5f);
    }

    /**
     * An index outside the pages list is ignored silently, which is what makes the prev/next calls
     * at either end a no-op. Views are requested fresh with no convertView, so every page change
     * builds new views and replaces them in mItems.
     */
    private void setPage(int index) {
        if (index < pages.size() && index >= 0) {
            currentPage = index;
            mContainer.removeAllViews();
            for (int i = pages.get(index).firstIndex; i <= pages.get(index).lastIndex; i++) {
                View v = adapter.getView(i, null, null);
                v.setOnClickListener(globalAction);
                v.setOnLongClickListener(longAction);
                mContainer.addView(v);
                // mItems is indexed by adapter position. Set fails while the list is still shorter
                // than i, and in that case the list is padded and the view is inserted instead.
                try {
                    mItems.set(i, v);
                } catch (Exception ignore) {
                    while (mItems.size() < i) mItems.add(null);
                    mItems.add(i, v);
                }
                // The views are new, so the highlight has to be applied again to the selected
                // position if it lies on this page.
                if (i == selectededPosition) {
                    setSelected(i);
                }
            }
            if (!RTL) {
                // The counter is 1-based: page index 1 of 3 shows "2/3" and, in RTL, "3/2".
                mPagerText.setText(((index + 1) + "/" + pages.size()));
            } else {
                mPagerText.setText(pages.size() + "/" + (index + 1));
            }
            checkButtons();
        }
    }

    /**
     * With a single page the first branch would enable Next, so the final check runs afterwards
     * and disables both buttons.
     */
    private void checkButtons() {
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
        if (currentPage == 0 && pages.size() == 1) {
            mPrev.setEnabled(false);
            mNext.setEnabled(false);
        }
    }

    /**
     * Takes a 1-based page number and clamps it. With 3 pages, 0 gives page index 0 and 5 gives
     * page index 2. With no pages every case reaches setPage with an invalid index and does
     * nothing.
     */
    public void setCurrentPage(int index) {
        index = index - 1;
        if (index < 0) {
            setPage(0);
        } else if (index >= pages.size()) {
            setPage(pages.size() - 1);
        } else {
            setPage(index);
        }
    }

    /**
     * The page count is also the last 1-based page number.
     */
    public int getLastPage(){
        return pages.size();
    }

    public void showNextPage() {
        setPage(currentPage + 1);
    }

    public void showPrevPage() {
        setPage(currentPage - 1);
    }

    /**
     * Resets selection, pages, tracked views and the shown page before the new adapter is
     * calculated. The calculation itself is deferred to the next layout by put.
     */
    public void setAdapter(StaticAdapter adapter) {
        selectededPosition = -1;
        pages.clear();
        mItems.clear();
        currentPage = -1;
        mContainer.removeAllViews();
        this.adapter = adapter;
        put();

    }

    public void setAdapter(StaticCursorAdapter adapter) {
        selectededPosition = -1;
        pages.clear();
        mItems.clear();
        currentPage = -1;
        mContainer.removeAllViews();
        this.adapter = adapter;
        put();
    }

    /**
     * With a null adapter, notifyDataSetChanged takes its first branch and shows the blank view.
     */
    public void clear() {
        this.adapter = null;
        notifyDataSetChanged();
    }

    /**
     * @deprecated in favor of {@link #setOnItemClickListener(OnPagingItemClickListener)}
     */
    @Deprecated
    public PagingView setOnItemClickListener(final android.view.View.OnClickListener action) {
        // Wraps the caller's listener so the clicked item is highlighted before the caller runs.
        globalAction = new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelected(v);
                action.onClick(v);
            }
        };
        return this;
    }

    /**
     * @deprecated in favor of {@link #setOnItemLongClickListener(OnPagingItemLongClickListener)}
     */
    @Deprecated
    public PagingView setOnItemLongClickListener(final View.OnLongClickListener longAction) {
        this.longAction = new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                setSelected(v);
                longAction.onLongClick(v);
                return true;
            }
        };
        return this;
    }

    /**
     * The position passed on comes from mItems, so it is -1 for a view this class does not track.
     */
    public PagingView setOnItemClickListener(final OnPagingItemClickListener action) {
        globalAction = new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelected(v);
                action.onClick(v, indexOf(v));
            }
        };
        return this;
    }

    public PagingView setOnItemLongClickListener(final OnPagingItemLongClickListener longAction) {
        this.longAction = new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                setSelected(v);
                longAction.onLongClick(v, indexOf(v));
                return true;
            }
        };
        return this;
    }

    /**
     * The listener is one-shot and removes itself after the first layout pass. An empty adapter
     * shows the blank view at once. Otherwise paging starts after a 300 ms delay, once the
     * overlays are hidden.
     */
    private void put() {
        mScrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (getAdapter().getCount() != 0) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setProgressView(false);
                            setBlankView(false);
                            new CalculatePages().execute();
                        }
                    }, 300);
                } else {
                    mContainer.removeAllViews();
                    setProgressView(false);
                    setBlankView(true);
                }
                mScrollView.removeOnLayoutChangeListener(this);
            }
        });
    }

    /**
     * Use only if is necessary. This is heavy weight method!
     */
    public void notifyDataSetChanged() {
        // While the timer thread is alive, the call only sets invalidate and the timer starts the
        // recalculation later. A Thread starts only once, so after the timer finishes its state is
        // no longer NEW and later calls always take the direct path.
        if (mInvalidateTimer.isAlive() && !mInvalidateTimer.isInterrupted()) {
            invalidate = true;
            return;
        }
        if (adapter == null) {
            mContainer.removeAllViews();
            mButtonsLay.setVisibility(GONE);
            divider.setVisibility(GONE);
            setBlankView(true);
        } else if (getAdapter().getCount() != 0) {
            setProgressView(false);
            setBlankView(false);
            mButtonsLay.setVisibility(VISIBLE);
            divider.setVisibility(VISIBLE);
            notifyAddingView();
        } else {
            mContainer.removeAllViews();
            setBlankView(true);
        }
        if (mInvalidateTimer.getState() == Thread.State.NEW) {
            mInvalidateTimer.start();
        }

    }

    /**
     * Treats the change as one item appended at the last adapter position. In fixed-count mode
     * with onPage 10, a last page 20..27 (8 items) grows to 20..28. A full page 20..29 gets a new
     * one-item page 30..30. Height mode, or having no pages yet, falls back to a full
     * CalculatePages.
     */
    private void notifyAddingView() {

        if (pages.size() != 0 && pages.get(pages.size() - 1).itemCount < onPage && onPage != -1) {
            View v = adapter.getView(adapter.getCount() - 1, null, null);
            v.setOnClickListener(globalAction);
            v.setOnLongClickListener(longAction);
            mItems.add(v);
            // The new view goes on screen only when the last page is the one being shown.
            if (pages.size() - 1 == currentPage) {
                mContainer.addView(v);
            }
            pages.get(pages.size() - 1).addItem();
        } else if (pages.size() != 0 && pages.get(pages.size() - 1).itemCount == onPage && onPage != -1) {
            View v = adapter.getView(adapter.getCount() - 1, null, null);
            v.setOnClickListener(globalAction);
            v.setOnLongClickListener(longAction);
            mItems.add(v);
            Page newPage = new Page((pages.get(pages.size() - 1).lastIndex + 1), (pages.get(pages.size() - 1).lastIndex + 1));
            newPage.commit();
            pages.add(newPage);
            if (pages.size() - 1 == currentPage) {
                mContainer.addView(v);
            }

            // This branch changes the page count, so it refreshes the counter and the button
            // states itself.
            if (!RTL) {
                mPagerText.setText(((currentPage + 1) + "/" + pages.size()));
            } else {
                mPagerText.setText(pages.size() + "/" + ((currentPage + 1)));
            }
            checkButtons();
        } else {
            new CalculatePages().execute();
        }
    }

    /**
     * Use this only if nothing else works. This is most heavy method
     */
    public void forceNotifyAll() {
        mContainer.removeAllViews();
        if (adapter == null) {
            mButtonsLay.setVisibility(GONE);
            divider.setVisibility(GONE);
            setBlankView(true);
            return;
        }
        new CalculatePages().execute();
    }

    boolean invalidate = false;
    /**
     * Spins until no calculation is running, then acts only if invalidate was set by that time.
     * AsyncTask.execute has to be called on the UI thread, so the new CalculatePages is posted
     * through handler. The thread interrupts itself and clears the flag before it ends.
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
     * An inclusive range of adapter positions. itemCount is refreshed only by commit, so any
     * direct change to lastIndex has to be followed by commit.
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

        void addItem() {
            lastIndex++;
            commit();
        }

        void deleteItem() {
            lastIndex--;
            commit();
            // A page emptied by deletion removes itself from the outer list.
            if (itemCount == 0) {
                pages.remove(this);
            }
        }
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public int getCount() {
        if (adapter == null) {
            return 0;
        } else {
            return adapter.getCount();
        }

    }

    /**
     * @param position
     * @return null if there is no element with number equals to given `position`
     * otherwise returns view associated with this position
     */
    public View getView(int position) {
        // Returns null only for position equal to the item count. Other positions come straight
        // from mItems, which may hold null padding for pages not yet shown.
        if (position == adapter.getCount()) {
            return null;
        } else {
            return mItems.get(position);
        }
    }

    public int indexOf(View view) {
        return mItems.indexOf(view);
    }

    public Object getItemFromPosition(int position) {
        return adapter.getItem(position);
    }

    public Object getItemFromView(View view) {
        return adapter.getItem(mItems.indexOf(view));
    }

    /**
     * USES ONLY TO HIGHLIGHT CURRENT ACTIVATED ITEM!
     */
    public void setSelected(final int position) {
        if(!isSelectable) {
            return;
        }

        for (View v : mItems) {
            if (v != null) v.setBackgroundColor(normalColor);
        }
        selectededPosition = position;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    mItems.get(position).setBackgroundColor(selectedColor);
                } catch (Exception ignore) {
                }
            }
        }, 300);
        if (adapter instanceof StaticAdapter) {
            ((StaticAdapter) adapter).setSelected(selectededPosition);
        } else {
            ((StaticCursorAdapter) adapter).setSelected(selectededPosition);
        }

    }

    public void setSelected(View view) {
        setSelected(mItems.indexOf(view));
    }

    /**
     * Returns the adapter item even when selection is disabled, unlike getSelectedView.
     */
    public Object getSelected() {
        if (selectededPosition == -1) {
            return null;
        }
        return adapter.getItem(selectededPosition);
    }

    public View getSelectedView() {
        if(!isSelectable || selectededPosition == -1) {
            return null;
        }
        return mItems.get(selectededPosition);
    }

    public int getSelectededPosition() {
        return selectededPosition;
    }

    /**
     * Shows the overlay with text only and the spinner hidden. When either flag is off, the
     * overlay is left as it is.
     */
    public void setBlankView(boolean show) {
        if (showBlankView && showAllLoaders) {
            mBlankProgressView.setVisibility(show ? VISIBLE : GONE);
            mBlankProgressText.setText(getResources().getText(blankText));
            mBlankProgressBar.setVisibility(GONE);
        }
    }

    public void setProgressView(boolean show) {
        // The overlay is hidden first, unconditionally, so this call also removes a showing blank
        // view even when progress display is turned off.
        mBlankProgressView.setVisibility(GONE);
        if (showProgressView && showAllLoaders) {
            mBlankProgressView.setVisibility(show ? VISIBLE : GONE);
            mBlankProgressText.setText(getResources().getText(progressText));
            mBlankProgressBar.setVisibility(VISIBLE);
        }
    }

    public void showCounter(boolean show) {
        mPagerText.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Keeps the selection on the same item. With 5 selected, deleting 2 makes it 4; deleting 5
     * clears it to -1. Only a StaticAdapter is supported, through the casts. Later positions shift
     * down by one, so the last page's range is shortened and the current page is redrawn from the
     * adapter.
     */
    public void deleteItem(int position) {
        if (selectededPosition == position) {
            selectededPosition = -1;
        } else if (selectededPosition > position) {
            selectededPosition--;
        }
        ((StaticAdapter) adapter).setSelected(selectededPosition);
        ((StaticAdapter) adapter).removeItemAtPosition(position);
        mContainer.removeView(mItems.get(position));
        mItems.remove(position);
        pages.get(pages.size() - 1).deleteItem();
        setPage(currentPage);
    }

    private Handler handler;

    /**
     * Runs the paging calculation. Anything that touches views runs on the UI thread, through
     * onPreExecute, listeners and posted runnables. The background thread only waits for those
     * results, so onPostExecute runs after pages is ready.
     */
    private class CalculatePages extends AsyncTask<Adapter, Void, Void> {

        /**
         * Written by layout callbacks on the UI thread and polled by the background thread; -1
         * means not measured yet.
         */
        volatile int rootHeight = -1;
        volatile int containerViewHeight = -1;
        /**
         * Space left on the page being filled. createPages starts from the value set by
         * calculateContainerViewHeight.
         */
        int currentConteinerViewHeight = -1;
        volatile int bottomLayHeight = -1;
        int[] itemsHeights;
        volatile boolean isParsing = true;

        /**
         * Marks the view as working and disables both buttons. The button row is shown briefly so
         * it has a height to measure. The scroll view becomes INVISIBLE rather than GONE, so it
         * keeps its size and its height can still be measured.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isWorking = true;
            mNext.setEnabled(false);
            mPrev.setEnabled(false);
            calculateBottomLayHeight();
            calculateContainerViewHeight();
            mScrollView.setVisibility(INVISIBLE);
            if(showAllLoaders && showProgressView){
                mProgressBar.setIndeterminateDrawable(PagingView.this.getResources().getDrawable(R.drawable.progressbar_anim));
                mProgressBar.setVisibility(VISIBLE);
            }
        }

        @Override
        protected Void doInBackground(Adapter... params) {
            if (debug) Log.e("CalculatePages", "doInBackground");
            // Height mode posts view creation and page packing to the UI thread and busy-waits for
            // each step. Fixed-count mode needs no measurements and builds the pages directly on
            // this thread.
            if (onPage == -1) {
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
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        createPages();
                    }
                });
                while (isParsing) ;
            } else {
                createStaticPages();
            }


            return null;
        }

        /**
         * With 25 items and onPage 10, the loop makes 0..9 and 10..19 and then adds the remainder
         * 20..24. With 7 items, pages is 0, so a single page 0..6 is made. With 0 items that
         * single page is 0..-1, with itemCount 0.
         */
        private void createStaticPages() {
            PagingView.this.pages = new ArrayList<>();
            int pages = PagingView.this.getAdapter().getCount() / onPage;
            if (pages == 0) {
                Page newPage = new Page(0, PagingView.this.getAdapter().getCount() - 1);
                newPage.commit();
                PagingView.this.pages.add(newPage);
                isParsing = false;
                return;
            }

            int page = 0;
            for (int i = 0; i < pages; i++, page++) {
                Page newPage;
                if (i == 0) {
                    newPage = new Page(i, onPage - 1);
                } else {
                    newPage = new Page(PagingView.this.pages.get(page - 1).lastIndex + 1, PagingView.this.pages.get(page - 1).lastIndex + onPage);
                }
                newPage.commit();
                PagingView.this.pages.add(newPage);
            }
            if (PagingView.this.pages.get(page - 1).lastIndex < PagingView.this.getAdapter().getCount() - 1) {
                PagingView.this.pages.add(new Page((PagingView.this.pages.get(page - 1).lastIndex + 1), PagingView.this.getAdapter().getCount() - 1));
                PagingView.this.pages.get(page).commit();
            }
            isParsing = false;
        }

        /**
         * Adds every item view so that layout gives each one a height. mItems is cleared in the
         * callback, and setPage refills it when a page is shown.
         */
        private void putViews() {
            mContainer.removeAllViews();
            if (PagingView.this.adapter != null) {
                for (int i = 0; i < PagingView.this.adapter.getCount(); i++) {
                    View item = PagingView.this.adapter.getView(i, null, null);
                    mContainer.addView(item);
                }
                mContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        itemsHeights = new int[PagingView.this.adapter.getCount()];
                        mItems.clear();
                        for (int i = 0; i < mContainer.getChildCount(); i++) {
                            View v = mContainer.getChildAt(i);
                            try {
                                v.measure(v.getWidth(), v.getHeight());
                            } catch (Exception ignore) {}
                            itemsHeights[i] = v.getHeight();
                            if (debug) Log.e("ITEM_" + i, "HEIGHT=" + itemsHeights[i]);
                        }

                        // rootHeight is assigned only after itemsHeights is filled, so the
                        // background wait, which checks it, cannot move on to createPages with
                        // missing heights.
                        rootHeight = calculateRootHeight();
                        PagingView.this.mContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            }
        }

        /**
         * Greedy packing. Item 0 always opens page 0, and each later item either fits into the
         * remaining height or starts a new page. With height 1000 and items 400, 400, 300, 500,
         * the pages are 0..1 and 2..3. An item taller than the container still gets a page of its
         * own.
         */
        private void createPages() {
            mContainer.removeAllViews();
            pages = new ArrayList<>();
            pages.add(new Page(0, 0));
            int page = 0;
            for (int i = 0; i < getAdapter().getCount(); i++) {
                if (i == 0 || canAddView(i)) {
                    pages.get(page).lastIndex = i;
                    currentConteinerViewHeight = currentConteinerViewHeight - itemsHeights[i];
                } else {
                    currentConteinerViewHeight = containerViewHeight - itemsHeights[i];
                    pages.get(page).commit();
                    pages.add(new Page(i, i));
                    page++;
                    if (debug)
                        Log.e("NEW", "---------------------------------------------------------------------------");
                }
            }
            pages.get(page).commit();
            isParsing = false;
        }

        /**
         * An item that exactly uses up the remaining space still fits, because a remainder of 0 is
         * accepted.
         */
        private boolean canAddView(int index) {

            int itemHeight = itemsHeights[index];
            int prev = currentConteinerViewHeight;
            int calc = prev - itemHeight;

            if (debug)
                Log.e("CALCULATING", currentConteinerViewHeight + " - " + itemHeight + "=" + calc + " ADDED=" + (calc >= 0 ? true : false));
            return calc < 0 ? false : true;
        }

        /**
         * The page height is the scroll view's height after the next layout pass. The same value
         * also starts the remaining-space counter for the first page.
         */
        private void calculateContainerViewHeight() {
            mScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    containerViewHeight = mScrollView.getHeight();
                    currentConteinerViewHeight = containerViewHeight;
                }
            });
        }

        /**
         * Measuring with spec 0 means UNSPECIFIED, so each child reports its natural height. The
         * sum only releases the background wait and feeds the debug log; it takes no part in
         * packing.
         */
        private int calculateRootHeight() {
            int height = 0;
            for (int i = 0; i < PagingView.this.mContainer.getChildCount(); i++) {
                View view = PagingView.this.mContainer.getChildAt(i);
                try {
                    view.measure(0, 0);
                } catch (Exception ignored) {}
                height += view.getMeasuredHeight();
            }
            return height;
        }

        /**
         * The row is made visible so that layout gives it a height, and it is hidden again once
         * that height plus 1 dp has been stored.
         */
        private void calculateBottomLayHeight() {
            mButtonsLay.setVisibility(VISIBLE);
            divider.setVisibility(VISIBLE);
            mButtonsLay.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    PagingView.this.mButtonsLay.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    bottomLayHeight = mButtonsLay.getHeight() + dpToPx(getContext(), 1);
                    mButtonsLay.setVisibility(GONE);
                }
            });
        }

        /**
         * Keeps the page that was shown if it still exists, otherwise shows page 0. The buttons
         * appear only for more than one page. Clearing isWorking releases the timer thread, and
         * the callback runs last, after the view is visible again.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (debug) Log.e("CalculatePages", "onPostExecute");
            if (currentPage != -1 && (pages.size() - 1 >= currentPage)) {
                PagingView.this.setPage(currentPage);
            } else {
                PagingView.this.setPage(0);
            }
            if(PagingView.this.pages.size() == 1){
                mButtonsLay.setVisibility(GONE);
            } else {
                mButtonsLay.setVisibility(VISIBLE);
            }
            if (showAllLoaders && showProgressView) {
                mProgressBar.setVisibility(GONE);
            }
            mScrollView.setVisibility(VISIBLE);
            isWorking = false;
            if(mEndCallback != null){
                mEndCallback.onParseEnd();
            }
        }
    }

    /**
     * Checks whether the system layout direction is RTL
     */
    public boolean isRTL(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
