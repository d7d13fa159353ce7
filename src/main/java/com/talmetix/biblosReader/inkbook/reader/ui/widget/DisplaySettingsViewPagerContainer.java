/*
 * Display settings container that, in each constructor, replaces the ViewPager its base class
 * provides with a DisplaySettingsViewPager, so the page-enabling rules apply. The tab layout is
 * moved into the new pager and rebound to it, and getAdapter exposes the settings adapter type.
 */
package com.talmetix.biblosReader.inkbook.reader.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import com.talmetix.android.shared.ui.widget.ViewPagerContainer;
import com.talmetix.biblosReader.inkbook.reader.ui.adapter.DisplaySettingsPagerAdapter;
import com.google.android.material.tabs.TabLayout;

public class DisplaySettingsViewPagerContainer extends ViewPagerContainer {
    public DisplaySettingsViewPagerContainer(Context context) {
        super(context);
        changeViewPager(new DisplaySettingsViewPager(context));
    }

    public DisplaySettingsViewPagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        changeViewPager(new DisplaySettingsViewPager(context, attrs));
    }

    public DisplaySettingsViewPagerContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        changeViewPager(new DisplaySettingsViewPager(context, attrs));
    }

    public DisplaySettingsViewPagerContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        changeViewPager(new DisplaySettingsViewPager(context, attrs));
    }

    private void changeViewPager(DisplaySettingsViewPager newViewPager) {
        TabLayout tabLayout = getTabLayout();
        ViewPager oldViewPager = getViewPager();
        // Keeps the old pager's id, so lookups by id find the replacement.
        newViewPager.setId(oldViewPager.getId());

        getLayout().removeView(oldViewPager);

        // The TabLayout is detached from the old pager before being added to the new one, because
        // Android won't add a view that still has a parent; inside the pager it sits as a child
        // view.
        oldViewPager.removeView(tabLayout);
        newViewPager.addView(tabLayout);

        // Rebinding makes the tabs follow the new pager's adapter and page changes.
        tabLayout.setupWithViewPager(newViewPager);

        getLayout().addView(newViewPager);
    }

    @Override
    public DisplaySettingsPagerAdapter getAdapter() {
        // The cast requires a DisplaySettingsPagerAdapter.
        return (DisplaySettingsPagerAdapter) super.getAdapter();
    }
}
