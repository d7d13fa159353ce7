/*
 * Hosts a pager of the entry list and the table of contents inside the titled frame of
 * InkReaderBaseDialogFragment, and forwards their events to the host activity. onCreate builds the
 * pager adapter from the builder arguments, with the entry list as the data list and the TOC root
 * as the data. It runs before onCreateContentView sets that adapter on the pager. Clicks on an
 * entry or a TOC item are passed on and close the dialog, while deletes and saves are passed on
 * and leave it open. Key events go to the page currently shown.
 */
package com.talmetix.biblosReader.inkbook.reader.ui.fragment.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talmetix.android.shared.ui.fragment.BaseDialogFragment;
import com.talmetix.biblosReader.R;
import com.talmetix.biblosReader.inkbook.reader.model.Entry;
import com.talmetix.biblosReader.inkbook.reader.ui.adapter.IndexesPagerAdapter;
import com.talmetix.biblosReader.inkbook.reader.ui.fragment.EntryListFragment;
import com.talmetix.biblosReader.inkbook.reader.ui.fragment.TOCListFragment;
import com.talmetix.biblosReader.inkbook.reader.ui.widget.WrapContentHeightViewPager;

import java.util.ArrayList;

import org.geometerplus.fbreader.book.TOCItem;

@Deprecated
public class IndexesDialogFragment extends InkReaderBaseDialogFragment
        implements EntryListFragment.OnEntryListFragmentListener, TOCListFragment.OnTocListFragmentListener {

    public static final String TAG = IndexesDialogFragment.class.getSimpleName();

    /**
     * Set in onAttach from the host context; every forwarded callback goes through it.
     */
    private OnIndexesDialogFragmentListener onIndexesDialogFragmentListener;

    @Override
    protected String getBuildTag() {
        return TAG;
    }

    public static class Builder extends BaseDialogFragment.Builder<IndexesDialogFragment> {

        public static final String TAG = IndexesDialogFragment.Builder.class.getSimpleName();

        public Builder(Context context) {
            super(context);
        }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with attachToRoot false, because the base class adds the returned view to its
        // content frame itself.
        WrapContentHeightViewPager viewPager = (WrapContentHeightViewPager) inflater.inflate(R.layout.fragment_indexes, container, false);
        viewPager.setAdapter(indexesPagerAdapter);

        return viewPager;
    }

    private IndexesPagerAdapter indexesPagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        indexesPagerAdapter = new IndexesPagerAdapter(getContext(), getChildFragmentManager());

        ArrayList<Entry> entryList = getBuilderArguments().getDataList();

        indexesPagerAdapter.setEntryList(entryList);

        // The data argument must be a TOCItem, or this cast throws ClassCastException.
        TOCItem tocItem = (TOCItem) getBuilderArguments().getData();

        indexesPagerAdapter.setTocItemRoot(tocItem);
    }

    @Override
    public void onClick(Entry entry) {
        onIndexesDialogFragmentListener.onItemClick(entry);
        this.dismiss();
    }

    @Override
    public void onDelete(Entry entry) {
        onIndexesDialogFragmentListener.onItemDelete(entry);
    }

    @Override
    public void onSave(Entry entry) {
        onIndexesDialogFragmentListener.onItemSave(entry);
    }

    @Override
    public void onItemClick(TOCItem item) {
        onIndexesDialogFragmentListener.onItemClick(item);
        this.dismiss();
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

        // Down and up presses are handed to the fragment on the current page, and its return value
        // decides whether the key is consumed; any other action falls through to the base
        // handling.
        if(event.getAction() == KeyEvent.ACTION_DOWN){
            return indexesPagerAdapter.getPrimaryFragment().onKeyDown(event.getKeyCode(), event);
        }else if(event.getAction() == KeyEvent.ACTION_UP){
            return  indexesPagerAdapter.getPrimaryFragment().onKeyUp(event.getKeyCode(), event);
        }

        return super.onKey(dialog, keyCode, event);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Fails early, with a message naming the missing interface, when the host activity
            // does not implement it.
            onIndexesDialogFragmentListener = (OnIndexesDialogFragmentListener)context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement IndexesDialogFragment.OnIndexesDialogFragmentListener");
        }
    }

    @Override
    public void onCopy(String selectedText)
    {

    }

    /**
     * Declared here and not shared with FooIndexesDialog, which has its own interface with the
     * same four methods; a host must implement the one that belongs to the dialog it opens.
     */
    public interface OnIndexesDialogFragmentListener {
        void onItemClick(TOCItem item);

        void onItemClick(Entry entry);

        void onItemDelete(Entry entry);

        void onItemSave(Entry entry);
    }
}
