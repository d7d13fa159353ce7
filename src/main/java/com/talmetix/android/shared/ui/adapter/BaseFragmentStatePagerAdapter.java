/*
 * Base pager adapter that remembers the fragment currently shown and keeps the context it was
 * built with.
 */
package com.talmetix.android.shared.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.talmetix.android.shared.ui.fragment.BaseFragment;

public abstract class BaseFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
    private Context context;
    private BaseFragment baseFragment;

    public BaseFragmentStatePagerAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.context = context;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Every page must be a BaseFragment, or this cast fails.
        baseFragment = (BaseFragment) object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes each notifyDataSetChanged destroy and rebuild all pages
        // instead of keeping the existing fragments.
        return POSITION_NONE;
    }

    public BaseFragment getPrimaryFragment() {
        return baseFragment;
    }

    public Context getContext() {
        return context;
    }
}
