/*
 * Abstract paged panel. It inflates a header with a title, a back button, and previous and next
 * buttons around a content area. Each subclass fills that area through onCreateContentView, which
 * is called once from the constructor. Page and page count are held here and change only through
 * setPageInfo, which also hides the previous or next button at the ends. Button clicks and page or
 * volume keys do not move the page themselves: they report the wanted page to the single
 * OnPagerViewListener, and that listener has to call setPageInfo for the change to show. Page and
 * page count survive instance-state saving through a private Parcelable.
 */
package com.talmetix.biblosReader.inkbook.reader.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmetix.biblosReader.R;

public abstract class PagerView extends LinearLayout {
    static public interface OnPagerViewListener {
        public void onBackPress();
        public void onPageChange(int page);
    }

    public static final String TAG = PagerView.class.getSimpleName();

    /**
     * Title and header visibility come from XML attributes and are copied into the header only
     * while the layout is inflated.
     */
    private String title;
    private int header_visibility;
    private int page;
    private int page_count;

    /**
     * Subclass view placed in the content frame; it stays null when onCreateContentView returns
     * null.
     */
    private View content_view = null;
    private OnPagerViewListener onPagerViewListener = null;

    /**
     * Without attributes, title stays null and is shown as empty text, and header_visibility stays
     * 0, which is View.VISIBLE.
     */
    public PagerView(Context context) {
        super(context);

        commonConstructor();
    }

    public PagerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attributes have to be read before commonConstructor, because onCreateView copies title
        // and header_visibility into the header.
        init_attribute(context, attrs);

        commonConstructor();
    }

    public PagerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init_attribute(context, attrs);

        commonConstructor();
    }




    private void commonConstructor() {
        onCreateView(getContext());
    }

    /**
     * Index 1 of the PagerView styleable is taken as the title and index 0 as the header
     * visibility, which defaults to VISIBLE. recycle releases the TypedArray.
     */
    private void init_attribute(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PagerView);

        title = ta.getString(1);
        header_visibility = ta.getInt(0, View.VISIBLE);

        ta.recycle();
    }

    public void setTitle(String title) {
        this.title = title;
        ((TextView) findViewById(R.id.widget_pager_view_header_title)).setText(title);
    }

    public String getTitle() {
        return title;
    }

    /**
     * Changes only the header view; the header_visibility field keeps its attribute value.
     */
    public void setHeaderVisibility(int visibility) {
        ((RelativeLayout) findViewById(R.id.widget_pager_view_header)).setVisibility(visibility);
    }

    /**
     * Inflates the layout into this view and wires the header buttons; it runs from every
     * constructor, so it happens once per instance.
     */
    private void onCreateView(Context context) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.widget_pager_view, this, true);

        ((TextView) findViewById(R.id.widget_pager_view_header_title)).setText((title != null) ? title : "");
        ((RelativeLayout) findViewById(R.id.widget_pager_view_header)).setVisibility(header_visibility);

        ((ImageButton) findViewById(R.id.widget_pager_view_button_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onPagerViewListener != null)
                    onPagerViewListener.onBackPress();
            }
        });

        ((ImageButton) findViewById(R.id.widget_pager_view_button_previous_page)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for the previous page without a bounds check; setPageInfo hides this button
                // on page 0 instead.
                if (onPagerViewListener != null)
                    onPagerViewListener.onPageChange(page - 1);
            }
        });

        ((ImageButton) findViewById(R.id.widget_pager_view_button_next_page)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onPagerViewListener != null)
                    onPagerViewListener.onPageChange(page + 1);
            }
        });

        FrameLayout layout = (FrameLayout) findViewById(R.id.widget_pager_view_content);

        // This runs during construction, so a subclass's own field initializers have not yet run
        // when it builds its content.
        content_view = onCreateContentView(inflater, layout);

        if (content_view != null)
            layout.addView(content_view);
    }

    abstract protected View onCreateContentView(LayoutInflater inflater, ViewGroup view_group);





    public void setOnPagerViewListener(OnPagerViewListener onPagerViewListener) {
        this.onPagerViewListener = onPagerViewListener;
    }

    public View getContentView() {
        return content_view;
    }

    /**
     * Stores both numbers and toggles the arrows: previous shows only when page > 0, next only
     * while page < page_count, so page 2 with count 2 hides next. INVISIBLE keeps the buttons'
     * space, so the header does not shift.
     */
    public void setPageInfo(int page, int page_count) {
        this.page = page;
        this.page_count = page_count;

        ((ImageButton) findViewById(R.id.widget_pager_view_button_previous_page)).setVisibility((page > 0) ? View.VISIBLE : View.INVISIBLE);
        ((ImageButton) findViewById(R.id.widget_pager_view_button_next_page)).setVisibility((page < page_count) ? View.VISIBLE : View.INVISIBLE);
    }

    public int getPage() {
        return page;
    }

    public int getPageCount() {
        return page_count;
    }




    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Super is called first; its result is returned only when the key does not become a page
        // request.
        boolean handled = super.onKeyDown(keyCode, event);

        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP :
            case KeyEvent.KEYCODE_PAGE_UP :
                // Volume up and page up request the previous page only from page 1 upward;
                // returning true marks the key as handled.
                if (onPagerViewListener != null && page > 0) {
                    onPagerViewListener.onPageChange(page - 1);
                    return true;
                }
                break;

            case KeyEvent.KEYCODE_VOLUME_DOWN :
            case KeyEvent.KEYCODE_PAGE_DOWN :
                // The next page is requested only while page is below page_count, the same bound
                // setPageInfo uses for the next button.
                if (onPagerViewListener != null && page < page_count) {
                    onPagerViewListener.onPageChange(page + 1);
                    return true;
                }
                break;
        }

        return handled;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        PagerViewSavedState ss = new PagerViewSavedState(superState);
        ss.setPage(page);
        ss.setPage_count(page_count);

        return ss;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast needs the state produced by onSaveInstanceState above. setPageInfo then
        // restores both the numbers and the arrow visibility.
        PagerViewSavedState ss = (PagerViewSavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());

        setPageInfo(ss.getPage(), ss.getPage_count());
    }

    /**
     * Parcelable holder for page and page_count, stored on top of the superclass's saved state.
     */
    private static class PagerViewSavedState extends BaseSavedState {
        private int page;
        private int page_count;

        /**
         * Reads the two ints after the superclass data and in the same order writeToParcel writes
         * them; changing one order without the other swaps the values.
         */
        private PagerViewSavedState(Parcel in) {
            super(in);
            page = in.readInt();
            page_count = in.readInt();
        }

        public PagerViewSavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(page);
            out.writeInt(page_count);
        }

        public int getPage() {
            return page;
        }

        public void setPage(int page) {
            this.page = page;
        }

        public int getPage_count() {
            return page_count;
        }

        public void setPage_count(int page_count) {
            this.page_count = page_count;
        }

        /**
         * Required by Parcelable to rebuild the state from a parcel and to create arrays of it.
         */
        public static final Parcelable.Creator<PagerViewSavedState> CREATOR = new Parcelable.Creator<PagerViewSavedState>() {
            @Override
            public PagerViewSavedState createFromParcel(Parcel in) {
                return new PagerViewSavedState(in);
            }

            @Override
            public PagerViewSavedState[] newArray(int size) {
                return new PagerViewSavedState[size];
            }
        };
    }
}
