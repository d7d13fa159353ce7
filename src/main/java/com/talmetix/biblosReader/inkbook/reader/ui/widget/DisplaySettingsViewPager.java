/*
 * A ViewPager for display settings pages that refuses to show pages the
 * DisplaySettingsPagerAdapter reports as disabled, and greys out their tabs. Both setCurrentItem
 * variants drop requests for disabled pages. onMeasure moves off a disabled current page to the
 * first enabled one. Tab styling is refreshed after each measure pass and whenever the adapter is
 * invalidated.
 */
package com.talmetix.biblosReader.inkbook.reader.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.talmetix.android.shared.ui.widget.ViewPager;
import com.talmetix.biblosReader.R;
import com.talmetix.biblosReader.inkbook.reader.ui.adapter.DisplaySettingsPagerAdapter;
import com.google.android.material.tabs.TabLayout;

public class DisplaySettingsViewPager extends ViewPager {
    public DisplaySettingsViewPager(Context context) {
        super(context);
    }

    public DisplaySettingsViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public DisplaySettingsPagerAdapter getAdapter() {
        // The cast requires the adapter to be a DisplaySettingsPagerAdapter.
        return (DisplaySettingsPagerAdapter) super.getAdapter();
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        // ask adapter if this item enabled
        if (getAdapter().isItemEnabled(item)) {
            super.setCurrentItem(item, smoothScroll);
        }
    }

    @Override
    public void setCurrentItem(int item) {
        // A request for a disabled page is dropped and the current page stays as it was.
        if (getAdapter().isItemEnabled(item)) {
            super.setCurrentItem(item);
        }
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);

        // A new observer is added on each call. Only invalidation, not a plain data change,
        // restyles the tabs.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onInvalidated() {
                DisplaySettingsViewPager.this.onAdapterInvalidate();
            }
        });
    }

    private void onAdapterInvalidate() {
        TypedValue typedValue = new TypedValue();
        getContext().getTheme().resolveAttribute(android.R.attr.textColor, typedValue, true);

        // Tab views are reached by position. The TabLayout's first child holds one view per tab,
        // and each tab's second child is its label TextView, so tab i must exist for each adapter
        // page i.
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        for (int i = 0; i < getAdapter().getCount(); i++) {
            ViewGroup groupView = (ViewGroup) tabLayout.getChildAt(0);
            ViewGroup tab = (ViewGroup) groupView.getChildAt(i);
            boolean enabled = getAdapter().isItemEnabled(i);

            // Disabled tabs can't be clicked and get a light grey label; enabled tabs get a black
            // one.
            tab.setEnabled(enabled);
            ((TextView) tab.getChildAt(1)).setTextColor( enabled ? Color.BLACK : Color.LTGRAY );
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        DisplaySettingsPagerAdapter adapter = getAdapter();
        if (adapter != null) {
            if (adapter.getCount() > 0) {
                // For example, with pages [off, on, on] and page 0 current, page 1 is selected. If
                // no page is enabled, the current page is left as it is.
                if (!adapter.isItemEnabled(getCurrentItem())) {
                    for (int i = 0; i < adapter.getCount(); i++) {
                        if (adapter.isItemEnabled(i)) {
                            setCurrentItem(i);
                            break;
                        }
                    }
                }
            }
        }

        if (adapter != null) {
            // Restyles the tabs on every measure pass, so enabled states stay in sync even without
            // an invalidation.
            onAdapterInvalidate();
        }
    }
}
