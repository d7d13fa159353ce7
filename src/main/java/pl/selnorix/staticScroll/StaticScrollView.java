/*
 * Lays out adapter item views in a fixed-height vertical container and splits them into pages,
 * moved through with prev/next image buttons instead of scrolling. createView builds a
 * RelativeLayout holding the container above a 54dp button bar, plus a divider and an invisible
 * measuring layout, and adds it to the root view. put() waits for the first global layout so the
 * container has a height; then showFirstPage starts paging. showPage fills the container from
 * firstIndex, checking each item with canAddView until one does not fit. A Page list records each
 * page's first and last adapter index so the prev button can return to earlier starts, and mItems
 * caches the created item views by adapter position for selection lookups. Selection is kept as a
 * position, shown by background colour and forwarded to StaticAdapter or StaticCursorAdapter.
 */
package pl.selnorix.staticScroll;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Adapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import pl.selnorix.mylibrary.R;

/*
 * Shows adapter views page by page in a fixed-height container with prev/next buttons instead of scrolling
 */
@Deprecated
public class StaticScrollView {
    /**
     * Item views indexed by adapter position, stored by showPage as it creates them. put() clears
     * it, and indexOf, getItemFromView and both setSelected methods search it.
     */
    private ArrayList<View> mItems = new ArrayList<View>();
    private ImageButton mPrev, mNext;
    private LinearLayout mButtonsLay;

    private ViewGroup mContainer;
    private Context context;
    private ViewGroup rootView;
    private Adapter adapter;
    /**
     * Adapter index where the page being filled starts; showPage reads it, and the paging methods
     * set it first.
     */
    private int firstIndex = 0;
    private int lastIndex = 0;
    /**
     * Index into pages of the shown page. It is -1 until showFirstPage runs, so getCurrentPage
     * must not be reached before then.
     */
    private int currentPage = -1;

    /**
     * showNextPage appends a Page, and showFirstPage resets the list to a single Page starting at
     * 0.
     */
    private ArrayList<Page> pages = new ArrayList<Page>();
    private View divider;

    /**
     * Adapter position of the selected item, or -1 when none is selected; getSelected and
     * getSelectedView return null in that case.
     */
    private int selectededPosition = -1;


    /**
     * The context must be an Activity, because the root view is looked up in its layout; any other
     * Context makes the cast throw.
     */
    public StaticScrollView(Context context, int rootViewId) {
        this.context = context;
        rootView = ((Activity) context).findViewById(rootViewId);
        createView();
    }


    public StaticScrollView(Context context, ViewGroup rootView) {
        this.context = context;
        this.rootView = rootView;
        createView();
    }

    private void createView() {
        boolean isRTL = isRTL(context);
        // Outer RelativeLayout that fills the root view; its children are positioned relative to
        // the button bar through the bar's id.
        RelativeLayout relativeLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        relativeLayout.setLayoutParams(relativeLayoutParams);
        mContainer = new LinearLayout(context);
        ((LinearLayout) mContainer).setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams scrollerViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        mContainer.setLayoutParams(scrollerViewParams);
        mButtonsLay = new LinearLayout(context);
        mButtonsLay.setOrientation(LinearLayout.HORIZONTAL);
        // The button bar is 54dp high and is pinned to the parent's bottom by the rule added next.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dpToPx(context, 54));
        mButtonsLay.setLayoutParams(lp);
        lp = (RelativeLayout.LayoutParams) mButtonsLay.getLayoutParams();
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mButtonsLay.setLayoutParams(lp);
        mButtonsLay.setBackgroundColor(Color.WHITE);
        // A weight of 1 on each button splits the bar's width evenly between prev and next.
        LinearLayout.LayoutParams buttonsParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT, 1);
        mPrev = new ImageButton(context);
        mPrev.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_left));
        mPrev.setBackground(null);
        mPrev.setLayoutParams(buttonsParams);
        buttonsParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT, 1);
        mNext = new ImageButton(context);
        mNext.setLayoutParams(buttonsParams);
        mNext.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_right));
        mNext.setBackground(null);

        mButtonsLay.addView(mPrev, 0);
        mButtonsLay.addView(mNext, 1);
        //set the divider
        RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dpToPx(context, 1));

        divider = new View(context);
        divider.setLayoutParams(dividerParams);
        divider.setBackgroundColor(Color.BLACK);

        //set the measure view

        measureView = new LinearLayout(context);
        measureView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        measureView.setVisibility(View.INVISIBLE);
        relativeLayout.addView(measureView);
        // The fixed id 1 lets the container (ABOVE) and the divider (ALIGN_TOP) be placed relative
        // to the button bar.
        int id1 = 1;
        mButtonsLay.setId(id1);

        relativeLayout.addView(mButtonsLay);
        //relayout the scroller container
        scrollerViewParams = (RelativeLayout.LayoutParams) mContainer.getLayoutParams();
        // The container ends above the bar, so its height is what remains of the root after the
        // bar. canAddView compares item heights against that height.
        scrollerViewParams.addRule(RelativeLayout.ABOVE, id1);
        mContainer.setLayoutParams(scrollerViewParams);

        relativeLayout.addView(mContainer);
        //set and add the divider
        dividerParams = (RelativeLayout.LayoutParams) divider.getLayoutParams();
        // The 1dp divider shares the bar's top edge, with 16dp margins on both sides.
        dividerParams.addRule(RelativeLayout.ALIGN_TOP, id1);
        dividerParams.setMargins(dpToPx(context, 16), 0, dpToPx(context, 16), 0);
        divider.setLayoutParams(dividerParams);

        relativeLayout.addView(divider);


        rootView.addView(relativeLayout);
        rootView.invalidate();
        //hide it before we have data

        mButtonsLay.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        // In right-to-left layouts, mPrev shows the right arrow and mNext the left arrow.
        if (isRTL) {
            mPrev.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_right));
            mNext.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_left));
        }
        setOnClickListeners();
    }

    private static boolean isRTL(Context c) {
        return c.getResources().getConfiguration()
                .getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    private Page getCurrentPage() {
        return pages.get(currentPage);
    }

    /**
     * Refills the container from firstIndex with every later item that fits in the remaining
     * height. The loop stops at the first item that does not fit. Each shown item's index is
     * recorded as the page's lastIndex.
     */
    private void showPage() {
        View v;
        int i = firstIndex;
        mContainer.removeAllViews();
        while (i < adapter.getCount()) {
            int lastIndex = i;

            if (i < adapter.getCount()) {

                // Each fill requests a fresh view with no convertView, so the cached view at the
                // same position in mItems is replaced by the new one.
                v = adapter.getView(i, null, null);
                if (i < mItems.size())
                    mItems.set(i, v);
                else
                    mItems.add(i, v);
                // The first item on a page is placed even if it is taller than the container, so a
                // page is never left empty while items remain. Example: with an 800px content area
                // and 300px items, items one and two fit, the third fails (200 < 300) and stops
                // the loop.
                if (mContainer.getChildCount() == 0 || canAddView(v)) {
                    // Listeners are attached on every fill because the views are new each time;
                    // whatever action and longAction hold at that moment are used.
                    v.setOnClickListener(action);
                    v.setOnLongClickListener(longAction);
                    v.setOnFocusChangeListener(touch);
                    mContainer.addView(v);
                    // lastIndex is written only when an item is placed, so it keeps its previous
                    // value (0 for a new Page) if nothing is placed.
                    getCurrentPage().lastIndex = lastIndex;
                } else
                    break;
            }
            i++;
        }
    }

    private View.OnClickListener action;
    private View.OnLongClickListener longAction;
    private LinearLayout measureView;
    /**
     * Default highlight for the selected item; setSelectedColor replaces it.
     */
    private int selectedColor = Color.parseColor("#dadada");
    private int normalColor = Color.TRANSPARENT;
    /**
     * Focus listener attached to each item; gaining focus selects the item by its position in the
     * mItems cache.
     */
    private View.OnFocusChangeListener touch = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus)
                setSelected(mItems.indexOf(v));
        }
    };

    private void showNextPage() {

        // The next page starts right after the current page's last index. Example: if page 0 shows
        // items 0 to 4, page 1 starts at 5.
        firstIndex = pages.get(currentPage).lastIndex + 1;
        currentPage++;
        pages.add(new Page(firstIndex, 0, 0));

        showPage();
        // itemCount is read after the fill; notifyDataSetChanged treats a count of 0 as a signal
        // to step back one page.
        getCurrentPage().itemCount = mContainer.getChildCount();
        mPrev.setEnabled(true);
        // Next is disabled once the new page ends on the adapter's last item, e.g. on item 11 of
        // 12.
        if (getCurrentPage().lastIndex == adapter.getCount() - 1)
            mNext.setEnabled(false);
        else
            mNext.setEnabled(true);

    }

    private void showPrevPage() {

        // firstIndex is read from the stored Page, so going back restores the start recorded for
        // that page. Page 0 goes through showFirstPage, which also rebuilds the page list and the
        // bar state.
        firstIndex = pages.get(currentPage - 1).firstIndex;
        currentPage--;
        if (currentPage == 0)
            showFirstPage();
        else
            showPage();
        // A start at index 0 means the first page, so there is nothing earlier to go back to.
        if (firstIndex == 0)
            mPrev.setEnabled(false);
        if (getCurrentPage().lastIndex == adapter.getCount() - 1)
            mNext.setEnabled(false);
        else
            mNext.setEnabled(true);
    }

    private void showFirstPage() {

        // Paging is reset to a single Page starting at index 0 before the first fill.
        pages.clear();
        currentPage = 0;
        pages.add(new Page(0, 0, 0));
        firstIndex = getCurrentPage().firstIndex;

        showPage();
        // The bar appears only when the first page could not take every item. Example: with 12
        // items and 5 shown, the bar is made visible with prev disabled and next enabled.
        if (adapter.getCount() > mContainer.getChildCount()) {
            mButtonsLay.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            mPrev.setEnabled(false);
            mNext.setEnabled(true);

            // The refill is posted to run after the current layout pass, and the count it produces
            // is stored as page 0's itemCount.
            new Handler().post(new Runnable() {//this is to get the current itemCount for the page
                @Override
                public void run() {
                    showPage();
                    getCurrentPage().itemCount = mContainer.getChildCount();
                }
            });
        } else {
            mButtonsLay.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }

    }

    /**
     * Decides whether v fits below the views already in the container. Children are remeasured
     * with unspecified specs (0, 0) and their heights summed, and v is measured while attached to
     * measureView. Example: content 800, children 300 + 300, v 250: the diff of 200 is below 250,
     * so the result is false.
     */
    private boolean canAddView(View v) {
        boolean b = false;

        int viewsHeight = 0;
        for (int k = 0; k < mContainer.getChildCount(); k++) {
            View v1 = mContainer.getChildAt(k);
            try {
                // A measuring exception is ignored, and the view's last measured height is used in
                // the sum.
                v1.measure(0, 0);
            } catch (Exception e) {

            }
            viewsHeight += v1.getMeasuredHeight();
        }
        // v is attached to measureView only for measuring and must be detached again before
        // mContainer.addView, since a view can have only one parent.
        measureView.addView(v);
        try {
            v.measure(0, 0);
        } catch (Exception e) {

        }
        int viewHeight = v.getMeasuredHeight();
        measureView.removeView(v);
        // Padding is subtracted so only the content area counts. getHeight is 0 until the
        // container has been laid out, so the first fill waits for the layout listener in put().
        int containerHeight = mContainer.getHeight() - mContainer.getPaddingBottom() - mContainer.getPaddingTop();

        int diff = containerHeight - viewsHeight;
        if (diff >= viewHeight)
            b = true;

        return b;
    }


    /**
     * Converts dp to pixels using the display density, rounding to the nearest value: 54dp at
     * density 2.0 gives 108px, and at 1.5 gives (int) 81.5 = 81.
     */
    private int dpToPx(Context c, int dp) {
        float scale = c.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Bookkeeping for one page: the adapter indices of its first and last shown items and how many
     * views it held.
     */
    private class Page {
        int firstIndex;
        int lastIndex;
        int itemCount;

        public Page(int firstIndex, int lastIndex, int itemCount) {
            this.firstIndex = firstIndex;
            this.lastIndex = lastIndex;
            this.itemCount = itemCount;
        }
    }

    private void setOnClickListeners() {
        mPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPrevPage();
            }
        });
        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNextPage();
            }
        });
    }

    public StaticScrollView addViews(ArrayList views) {
        mContainer.removeAllViews();
        return this;
    }

    public StaticScrollView setAdapter(StaticAdapter adapter) {
        this.adapter = adapter;
        return this;
    }

    /**
     * Accepts any Adapter, but selection is forwarded only when it is a StaticAdapter or
     * StaticCursorAdapter.
     */
    public StaticScrollView setAdapter(Adapter adapter) {
        this.adapter = adapter;
        return this;
    }

    /**
     * Wraps the given listener so the tapped view is selected before the listener runs. Views get
     * the wrapper at their next fill, because showPage attaches whatever action holds at that
     * moment.
     */
    public StaticScrollView setOnItemClickListener(View.OnClickListener action) {
        final View.OnClickListener mAction = action;
        this.action = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelected(v);
                mAction.onClick(v);
            }
        };
        return this;
    }

    /**
     * The wrapper always returns true, consuming the long press whatever the given listener
     * returns.
     */
    public StaticScrollView setOnItemLongClickListener(View.OnLongClickListener longAction) {
        final View.OnLongClickListener mLongAction = longAction;
        this.longAction = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                setSelected(v);
                mLongAction.onLongClick(v);
                return true;
            }
        };
        return this;
    }

    /**
     * Starts displaying the current adapter. It clears the views and cache, hides the bar, and
     * installs default select-on-click listeners if none were set. The first page is deferred
     * until the container has a size.
     */
    public void put() {
        mContainer.removeAllViews();
        mItems.clear();
        //hide it before we have our data
        if (mButtonsLay.getVisibility() == View.VISIBLE) {
            mButtonsLay.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
        if (adapter.getCount() == 0) {
            mButtonsLay.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);

        }
        if (action == null)
            action = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setSelected(view);
                }
            };
        if (longAction == null)
            longAction = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    setSelected(view);
                    return true;
                }
            };

        // The listener removes itself after its first call, so each put() runs showFirstPage once.
        mContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                showFirstPage();
                mContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);

            }
        });

    }

    /**
     * Refreshes the view after the adapter changes. If the bar is visible and a later page is
     * shown, that page is refilled from its start. If nothing remains there, for example because
     * its only items were removed, it steps back a page. Otherwise paging restarts from the first
     * page.
     */
    public void notifyDataSetChanged() {
        //if however we already have our data initialized
        if (mButtonsLay.getVisibility() != View.GONE && getCurrentPage() != pages.get(0)) {
            showPage();
            getCurrentPage().itemCount = mContainer.getChildCount();
            if (getCurrentPage().itemCount == 0)
                showPrevPage();
        } else
            showFirstPage();
        //to prevent showing next page if one deleted to much
        if (getCurrentPage().lastIndex == adapter.getCount() - 1)
            mNext.setEnabled(false);
        else
            mNext.setEnabled(true);
    }

    /**
     * Runs the same refresh steps as the no-argument form.
     */
    public void notifyDataSetChanged(ArrayList views) {
        //if however we already have our data initialized
        if (mButtonsLay.getVisibility() != View.GONE && getCurrentPage() != pages.get(0)) {
            showPage();
            getCurrentPage().itemCount = mContainer.getChildCount();
            if (getCurrentPage().itemCount == 0)
                showPrevPage();
        } else
            showFirstPage();
        //to prevent showing next page if one deleted to much
        if (getCurrentPage().lastIndex == adapter.getCount() - 1)
            mNext.setEnabled(false);
        else
            mNext.setEnabled(true);

    }

    public Adapter getAdapter() {
        return adapter;
    }

    public int getCount() {
        return adapter.getCount();
    }

    /**
     * Builds a new view from the adapter rather than returning the cached one; an index equal to
     * the count gives null.
     */
    public View getView(int i) {
        if (i == adapter.getCount())
            return null;
        return adapter.getView(i, null, null);
    }

    /**
     * Searches the mItems cache and returns -1 when the view is not in it.
     */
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
     * Clears every cached item's background at once but colours the chosen one only after a 300ms
     * delay. A position outside the cache is absorbed by the catch. The position is then passed on
     * to a StaticAdapter or StaticCursorAdapter.
     */
    public void setSelected(int position) {
        for (View view : mItems)
            view.setBackgroundColor(normalColor);
        selectededPosition = position;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    mItems.get(position).setBackgroundColor(selectedColor);
                } catch (Exception e) {
                }
            }
        }, 300);

        if (adapter instanceof StaticAdapter)
            ((StaticAdapter) adapter).setSelected(selectededPosition);
        else if (adapter instanceof StaticCursorAdapter)
            ((StaticCursorAdapter) adapter).setSelected(selectededPosition);
    }

    /**
     * Colours the views immediately, unlike setSelected(int). The position comes from the cache
     * and is -1 for a view that is not cached.
     */
    public void setSelected(View view) {
        for (View v : mItems) {
            if (v != view) {
                v.setBackgroundColor(normalColor);
            } else {
                v.setBackgroundColor(selectedColor);
            }
        }
        selectededPosition = indexOf(view);
        if (adapter instanceof StaticAdapter)
            ((StaticAdapter) adapter).setSelected(selectededPosition);
        else if (adapter instanceof StaticCursorAdapter)
            ((StaticCursorAdapter) adapter).setSelected(selectededPosition);
    }

    /**
     * Returns the adapter item at the stored position, or null when nothing is selected.
     */
    public Object getSelected() {
        if (selectededPosition == -1)
            return null;
        return adapter.getItem(selectededPosition);
    }

    /**
     * Returns null when nothing is selected.
     */
    public View getSelectedView() {
        if (selectededPosition == -1)
            return null;
        return mItems.get(selectededPosition);
    }

    public int getSelectededPosition() {
        return selectededPosition;
    }

    /**
     * New colours take effect at the next selection change; current backgrounds are not repainted.
     */
    public StaticScrollView setNormalColor(int color) {
        normalColor = color;
        return this;
    }

    public StaticScrollView setSelectedColor(int color) {
        selectedColor = color;
        return this;
    }


}
