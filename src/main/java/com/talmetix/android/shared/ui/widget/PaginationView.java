/*
 * Wraps a list in a paging bar with previous, next, fast-step and page-label controls, and keeps a
 * zero-based current page and a zero-based last page index. Button clicks, horizontal swipes on
 * the content and volume or page keys go through setPage_internal, which refreshes the bar with
 * setPageInfo and notifies the OnPaginationViewListener. A list placed inside this view in XML is
 * moved into the content frame after inflation. A data-set observer registered on the list's
 * adapter then recomputes the last page index from the item total and the per-page size itemCount.
 * Page state survives recreation through a saved-state parcel.
 */
package com.talmetix.android.shared.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.talmetix.android.shared.R;
import com.talmetix.android.shared.ui.GestureDetector;
import com.talmetix.android.shared.ui.adapter.FilterProxyBaseAdapter;
import com.talmetix.android.shared.ui.dialog.NumberDialog;

public class PaginationView extends RelativeLayout implements GestureDetector.OnSwipeTouchListener, View.OnTouchListener {
    public static final String TAG = PaginationView.class.getSimpleName();

    private GestureDetector gestureDetector;
    /**
     * Items per page, read from the itemCount attribute. The item total is divided by it when the
     * last page index is computed.
     */
    private int itemCount = 0;

    /**
     * Current page and last page index, both zero-based, so a single page is 0 and 0.
     */
    private int page = 0;
    private int count = 0;

    private OnPaginationViewListener onPaginationViewListener = null;

    private FragmentManager fragmentManager = null;


    @Override
    public void onSwipeRight(MotionEvent e1, MotionEvent e2) {
        setPage_internal(Math.max(0, page - 1));
    }

    @Override
    public void onSwipeLeft(MotionEvent e1, MotionEvent e2) {
        setPage_internal(Math.min(count, page + 1));
    }


    @Override
    public void onSwipeBottom(MotionEvent e1, MotionEvent e2) {

    }

    @Override
    public void onSwipeTop(MotionEvent e1, MotionEvent e2) {

    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        v.onTouchEvent(event);
        return gestureDetector.onTouchEvent(event);
    }

    static public interface OnPaginationViewListener
    {
        public void onPageIndexChanged(PaginationView v, int pageNo);
    }

    public PaginationView(Context context)
    {
        super(context);
        commonConstructor();
    }

    public PaginationView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init_attribute(context, attrs);
        commonConstructor();
    }

    public PaginationView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init_attribute(context, attrs);
        commonConstructor();
    }

    public PaginationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_attribute(context, attrs);
        commonConstructor();
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * The layout must be inflated before the button fields are used below. In right-to-left
     * layouts only the icons are swapped so the arrows point in the reading direction, and each
     * button keeps its action.
     */
    private void commonConstructor()
    {
        onCreateView(getContext());

        gestureDetector = new GestureDetector(getContext());
        gestureDetector.setOnSwipeTouchListener(this);

        if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL)
        {
            next_btn.setImageDrawable(getResources().getDrawable(R.drawable.page_previous));
            next_ff_btn.setImageDrawable(getResources().getDrawable(R.drawable.ic_prev_ff));

            prev_btn.setImageDrawable(getResources().getDrawable(R.drawable.page_next));
            prev_ff_btn.setImageDrawable(getResources().getDrawable(R.drawable.ic_next_ff));
        }
    }

    private void init_attribute(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.PaginationView);

        itemCount = a.getInteger(R.styleable.PaginationView_itemCount, 0);

        a.recycle();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Swipes on the bar itself are detected only when the bar's own handling does not consume
        // the event.
        return super.onTouchEvent(event) || gestureDetector.onTouchEvent(event);
    }

    private void onCreateView(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaches the bar layout to this view, and the button fields are looked up from it right
        // after.
        layoutInflater.inflate(R.layout.pagination_view, this, true);

        next_btn = findViewById(R.id.button_next_page);
        next_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPage_internal(Math.min(count, page + 1));
            }
        });

        next_ff_btn = findViewById(R.id.button_next_page_ff);
        next_ff_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps halfway toward the last page, e.g. from page 2 with last index 10 to
                // (2+10)/2 = 6.
                setPage_internal(Math.min(count,(page+count) / 2));
            }
        });

        prev_btn = findViewById(R.id.button_previous_page);
        prev_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPage_internal(Math.max(0, page - 1));
            }
        });

        prev_ff_btn = findViewById(R.id.button_previous_page_ff);
        prev_ff_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps halfway toward the first page, e.g. from 6 to 3, and from 1 to 0.
                setPage_internal(Math.max(0, page/2));
            }
        });
        page_count = findViewById(R.id.page_count);
        page_count.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final NumberDialog numberDialog = new NumberDialog(getContext());
                // The dialog uses one-based numbers, so both the current page and the last index
                // are shifted up by one.
                numberDialog.setPage(page + 1, count + 1);
                numberDialog.setOnNumberDialogListener(new NumberDialog.OnNumberDialogListener() {
                    @Override
                    public void onPageChanged(int pageNo) {
                        // The chosen one-based number is turned back into a zero-based index
                        // before the listener is told.
                        page = pageNo - 1;
                        if (onPaginationViewListener != null)
                            onPaginationViewListener.onPageIndexChanged(PaginationView.this, page);
                    }
                });

                numberDialog.show();
            }
        });
    }

    ImageButton next_btn;
    ImageButton next_ff_btn;

    ImageButton prev_btn;
    ImageButton prev_ff_btn;

    TextView page_count;

    /**
     * Keeps the current last index. Callers clamp page before calling.
     */
    private void setPage_internal(int page) {
        setPageInfo(page, count);

        if (onPaginationViewListener != null)
            onPaginationViewListener.onPageIndexChanged(this, page);
    }



    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // A child with id android.R.id.list declared inside this view in XML is moved into the
        // content frame, where getContentView looks for it.
        FrameLayout content = findViewById(R.id.content);
        View v = findViewById(android.R.id.list);
        if (v != null)
        {
            removeView(v);
            content.addView(v);
        }

        // Starts on page 0 of a single page.
        setPageInfo(0, 0);

        // The touch listener is set in a posted task, which runs after the current inflation pass
        // has finished.
        post(new Runnable() {
            @Override
            public void run() {
                getContentView().setOnTouchListener(PaginationView.this);
            }
        });
    }

    public void setOnPaginationViewListener(OnPaginationViewListener onPaginationViewListener) {
        this.onPaginationViewListener = onPaginationViewListener;
    }

    /**
     * Stores the state without clamping and without notifying the listener. The next controls show
     * only before the last index and the previous controls only after 0. INVISIBLE keeps their
     * space, so the bar does not shift. The label is one-based: page 0 with last index 4 reads "1
     * / 5".
     */
    public void setPageInfo(int page_no, int count) {
        this.page = page_no;
        this.count = count;

        next_btn.setVisibility(page_no < count ? VISIBLE : INVISIBLE);
        prev_btn.setVisibility(page_no > 0 ? VISIBLE : INVISIBLE);

        next_ff_btn.setVisibility(page_no < count ? VISIBLE : INVISIBLE);
        prev_ff_btn.setVisibility(page_no > 0 ? VISIBLE : INVISIBLE);

        page_count.setText(new StringBuilder().append(page_no + 1).append(" / ").append(count + 1));
    }

    public void setPage(int page) {
        // Clamps the page into 0..last index, so 12 with last index 4 becomes 4. It does not
        // notify the listener.
        int page_fixed = Math.min(Math.max(0, page), this.count);

        setPageInfo(page_fixed, this.count);
    }

    public View getContentView() {
        FrameLayout content = findViewById(R.id.content);
        // Returns null when no list was placed in the frame.
        return content.getChildCount() > 0 ? content.getChildAt(0) : null;
    }

    /**
     * Call after setting the list's adapter. The content must be a ListView with a non-null
     * adapter. Call preAdapterAttached before swapping adapters so the old adapter stops updating
     * this bar.
     */
    public  void onAdapterAttached() {
        ListView listView = (ListView)getContentView();

        listView.getAdapter().registerDataSetObserver(dataSetObserverInner);
    }

    public void preAdapterAttached() {
        ListView listView = (ListView)getContentView();

        Adapter adapter = listView.getAdapter();
        if (adapter != null)
            adapter.unregisterDataSetObserver(dataSetObserverInner);
    }



    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Volume down and page down move forward, and volume up and page up move back. At either
        // end false is returned so the key keeps its normal effect, e.g. volume still changes on
        // the last page.
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            {
                if (page < count)
                return next_btn.performClick();
            }
            return false;

            case KeyEvent.KEYCODE_VOLUME_UP:
            {
                if (page > 0)
                return prev_btn.performClick();
            }
            return false;

            case KeyEvent.KEYCODE_PAGE_UP:
            {
                if (page > 0)
                    return prev_btn.performClick();
            }
            return false;

            case KeyEvent.KEYCODE_PAGE_DOWN:
            {
                if (page < count)
                    return next_btn.performClick();
            }

            return false;
        }

        return super.onKeyUp(keyCode, event);
    }

    public int getPage() {
        return page;
    }

    public int getPageCount() {
        return count;
    }

    public int getItemCount() {
        return itemCount;
    }

    /**
     * Holds the page, the last index and the items per page. The constructor that reads a Parcel
     * must read the ints in the order writeToParcel writes them.
     */
    static private class PagerViewSavedState extends BaseSavedState {
        private int page;
        private int page_count;
        private int item_count;

        private PagerViewSavedState(Parcel parcel) {
            super(parcel);
            page = parcel.readInt();
            page_count = parcel.readInt();
            item_count = parcel.readInt();
        }

        public PagerViewSavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int i) {
            super.writeToParcel(out, i);
            out.writeInt(page);
            out.writeInt(page_count);
            out.writeInt(item_count);
        }

        public static final Parcelable.Creator<PagerViewSavedState> CREATOR =
                new Parcelable.Creator<PagerViewSavedState>() {
                    @Override
                    public PagerViewSavedState createFromParcel(Parcel source) {
                        return new PagerViewSavedState(source);
                    }

                    @Override
                    public PagerViewSavedState[] newArray(int size) {
                        return new PagerViewSavedState[size];
                    }
                };
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();

        PagerViewSavedState ss = new PagerViewSavedState(superState);

        ss.page = page;
        ss.page_count = count;
        ss.item_count = itemCount;

        return ss;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Assumes the state came from this class's onSaveInstanceState. The restored values go
        // through setPageInfo so the buttons and label match them.
        PagerViewSavedState ss = (PagerViewSavedState)state;
        super.onRestoreInstanceState(ss.getSuperState());

        itemCount = ss.item_count;

        setPageInfo(ss.page, ss.page_count);
    }

    class DataSetObserverInner extends DataSetObserver {

        private void onChangedInternal() {
            // Uses the filter adapter's total count when the adapter is one, otherwise the
            // adapter's row count.
            Adapter adapter = ((AdapterView)getContentView()).getAdapter();

            double count = (adapter instanceof FilterProxyBaseAdapter) ?
                    ((FilterProxyBaseAdapter)adapter).getTotalCount() : adapter.getCount();

            // last page index, zero-based
            int page_count = (int)Math.ceil((count/(double)itemCount))  - 1;

            // For example, 45 items at 10 per page give ceil(4.5) - 1 = 4, so the label shows five
            // pages, and 40 items give 3. The current page is kept as it is.
            setPageInfo(page, page_count);
        }

        @Override
        public void onChanged() {
            onChangedInternal();
        }

        @Override
        public void onInvalidated() {
            onChangedInternal();
        }
    }

    /**
     * A single observer instance, so the same object that was registered can later be
     * unregistered.
     */
    private DataSetObserverInner dataSetObserverInner = new DataSetObserverInner();
}
