/*
 * Shows a variable set of display-settings pages in a pager, each page's fragment produced by a
 * builder that callers add or remove. Page count, titles and fragments all come from the builder
 * list in insertion order. Registered data-set observers are also kept in a local list, so
 * notifyDataSetInvalidated can call onInvalidated on each of them. isItemEnabled asks the fragment
 * manager's current fragments whether a page's settings are enabled.
 */
package com.talmetix.biblosReader.inkbook.reader.ui.adapter;

import android.content.Context;
import android.database.DataSetObserver;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.talmetix.android.shared.ui.adapter.BaseFragmentStatePagerAdapter;
import com.talmetix.biblosReader.inkbook.reader.ui.fragment.DisplaySettingsBaseFragment;

import java.util.ArrayList;
import java.util.List;

public class DisplaySettingsPagerAdapter extends BaseFragmentStatePagerAdapter {

    /**
     * Kept for isItemEnabled, which inspects the fragments this manager holds.
     */
    private FragmentManager fm;
    private List<DataSetObserver> observerList = new ArrayList<>();
    /**
     * One builder per page. A builder's index is its page position.
     */
    private List<DisplaySettingsBaseFragment.Builder<DisplaySettingsBaseFragment>> builderList = new ArrayList<>();

    public DisplaySettingsPagerAdapter(Context context, FragmentManager fm){
        super(context, fm);
        this.fm = fm;
    }

    @Override
    public Fragment getItem(int i) {
        // Builds a new fragment on every call rather than caching one per position.
        DisplaySettingsBaseFragment.Builder builder = builderList.get(i);
        DisplaySettingsBaseFragment fragment = (DisplaySettingsBaseFragment) builder.build();
        return fragment;
    }

    @Override
    public int getCount() {
        return builderList.size();
    }

    public void add(DisplaySettingsBaseFragment.Builder builder){
        builderList.add(builder);
        super.notifyDataSetChanged();
    }

    /**
     * Observers are notified only when the builder was actually in the list.
     */
    public void remove(DisplaySettingsBaseFragment.Builder builder){
        if(builderList.remove(builder)){
            super.notifyDataSetChanged();
        }
    }

    @Override
    public CharSequence getPageTitle(int position){
        DisplaySettingsBaseFragment.Builder builder = builderList.get(position);
        return builder.getTitle();
    }

    public boolean isItemEnabled(int position){
        // The position indexes the manager's fragment list, not builderList, so the answer depends
        // on which fragments the manager currently holds and in what order.
        List<Fragment> fragmentList = fm.getFragments();
        // A null list or a list shorter than the position counts as enabled. When the position
        // equals the size, get throws and the catch below also returns true.
        if(fragmentList == null || fragmentList.size() < position){
            return true;
        }
        try{
            DisplaySettingsBaseFragment fragment = (DisplaySettingsBaseFragment) fragmentList.get(position);
            return fragment.isSettingsEnabled();
        }
        catch (Exception ex){
            ex.printStackTrace();
            return true;
        }
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
        // Mirrors each registration so notifyDataSetInvalidated can reach the same observers.
        observerList.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
        observerList.remove(observer);
    }

    @Deprecated
    public void notifyDataSetInvalidated() {
        // Sends only onInvalidated to each tracked observer.
        for (DataSetObserver d : observerList){
            d.onInvalidated();
        }
    }
}
