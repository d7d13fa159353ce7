package com.talmetix.android.shared.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.talmetix.android.shared.R;

/**
 * A view pager filling this layout, with its TabLayout (id tab_layout) as the pager's decor child.
 */
public class ViewPagerContainer extends FrameLayout {
    private TabLayout tabLayout;

    private ViewPager viewPager;

    public ViewPagerContainer(Context context) {
        super(context);
        init(context, null);
    }

    public ViewPagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ViewPagerContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public ViewPagerContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        viewPager = new ViewPager(context, attrs);
        viewPager.setId(generateViewId());
        tabLayout = new TabLayout(context);
        tabLayout.setId(R.id.tab_layout);
        viewPager.addView(tabLayout, new androidx.viewpager.widget.ViewPager.LayoutParams());
        tabLayout.setupWithViewPager(viewPager);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public TabLayout getTabLayout() {
        return tabLayout;
    }

    public androidx.viewpager.widget.ViewPager getViewPager() {
        return (androidx.viewpager.widget.ViewPager) findViewById(viewPager.getId());
    }

    public ViewGroup getLayout() {
        return this;
    }

    public PagerAdapter getAdapter() {
        return getViewPager().getAdapter();
    }
}
