/*
 * Feeds a two-page pager: page 0 is a table of contents built from a TOC root item, and page 1 is
 * a list of notes entries. Each page's fragment is built on first request from the data set at
 * that moment and then reused. Titles come from string resources for the two positions.
 */
package com.talmetix.biblosReader.inkbook.reader.ui.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.talmetix.android.shared.ui.adapter.BaseFragmentStatePagerAdapter;
import com.talmetix.biblosReader.R;
import com.talmetix.biblosReader.inkbook.reader.model.Entry;
import com.talmetix.biblosReader.inkbook.reader.ui.fragment.EntryListFragment;
import com.talmetix.biblosReader.inkbook.reader.ui.fragment.TOCListFragment;

import java.util.List;

import org.geometerplus.fbreader.book.TOCItem;

@Deprecated
public class IndexesPagerAdapter extends BaseFragmentStatePagerAdapter {

    /**
     * Created lazily in getItem and reused after that.
     */
    private Fragment tocListFragment;
    private Fragment entryListFragment;
    private List<Entry> entryList;
    private TOCItem tocItem;

    public IndexesPagerAdapter(Context context, FragmentManager fm){
        super(context, fm);
    }

    /**
     * The entries reach page 1 only if set before getItem(1) first builds its fragment. After that
     * the cached fragment keeps the list it was built with.
     */
    public void setEntryList(List<Entry> entryList){
        this.entryList = entryList;
        super.notifyDataSetChanged();
    }

    /**
     * Must be called before getItem(0) first builds the contents fragment. This call does not
     * notify observers.
     */
    public void setTocItemRoot(TOCItem item){
        this.tocItem = item;
    }

    @Override
    public Fragment getItem(int position) {

        switch (position){
            case 0:
                if(tocListFragment == null){
                    TOCListFragment.Builder builder = new TOCListFragment.Builder(getContext());
                    builder.setData(tocItem);
                    tocListFragment = builder.build();
                }
                return tocListFragment;
            case 1:
                if(entryListFragment == null){
                    EntryListFragment.Builder builder = new EntryListFragment.Builder(getContext());
                    builder.setDataList(entryList);
                    entryListFragment = builder.build();
                }
                return entryListFragment;
        }
        // Reached only for positions other than 0 and 1.
        return null;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return getContext().getString(R.string.inkreader_title_tab_table_of_contents);
            case 1:
                return getContext().getString(R.string.inkreader_title_tab_notes);
        }
        // Positions other than 0 and 1 fall back to the base adapter's title.
        return super.getPageTitle(position);
    }
}
