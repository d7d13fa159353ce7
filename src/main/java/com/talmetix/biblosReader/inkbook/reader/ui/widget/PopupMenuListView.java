/*
 * ListView that shows a MenuAdapter's items as a popup-style menu. It removes row dividers, wraps
 * its content, and turns each item click into a PopupMenu.OnMenuItemClickListener call with the
 * adapter's item at that position. getWidestView gives the width of the widest row, which a caller
 * can use to size the list.
 */
package com.talmetix.biblosReader.inkbook.reader.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.PopupMenu;

import com.talmetix.android.shared.ui.adapter.MenuAdapter;

public class PopupMenuListView extends ListView {
    public static final String TAG = PopupMenuListView.class.getSimpleName();

    private PopupMenu.OnMenuItemClickListener listener = null;

    public PopupMenuListView(Context context) {
        super(context);

        init();
    }

    public PopupMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public PopupMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    public PopupMenuListView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);

        init();
    }

    private void init() {
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks are ignored until a listener is set. The cast holds because setAdapter
                // accepts only a MenuAdapter.
                if (listener == null) return;

                MenuAdapter adapter = (MenuAdapter) getAdapter();
                listener.onMenuItemClick(adapter.getItem(position));
            }
        });

        // Both calls remove the separators between rows.
        setDividerHeight(0);
        setDivider(null);
        // Wrap-content parameters in both directions, so the list takes the size of its rows.
        setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setAdapter(MenuAdapter adapter) {
        super.setAdapter(adapter);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Any other adapter, including null, is ignored and the current adapter stays in place,
        // which keeps the click handler's MenuAdapter cast valid.
        if (adapter instanceof MenuAdapter) {
            setAdapter((MenuAdapter) adapter);
        }
    }

    /**
     * Measures every row with no size limit and returns the largest measured width, or 0 for an
     * empty adapter. The previous row is passed back as convertView, so a recycling adapter
     * rebinds one view; the throwaway FrameLayout serves only as the parent for getView.
     */
    public static int getWidestView(Context context, ListAdapter adapter) {
        FrameLayout mMeasureParent = new FrameLayout(context);

        View maxWidthView = null;
        int maxWidth = 0;
        final int adapterCount = adapter.getCount();

        for (int i = 0, count = adapterCount; i < count; i++) {
            maxWidthView = adapter.getView(i, maxWidthView, mMeasureParent);
            maxWidthView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

            int itemWidth = maxWidthView.getMeasuredWidth();

            if (itemWidth > maxWidth) maxWidth = itemWidth;
        }

        return maxWidth;
    }

    public void setOnMenuItemClickListener(PopupMenu.OnMenuItemClickListener listener) {
        this.listener = listener;
    }
}
