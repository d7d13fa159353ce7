/*
 * Shows a book's table of contents as a filterable, paged list and passes the entry the user picks
 * to a listener. onCreate fills the adapter from the TOCItem given as builder data, and
 * onCreateView wraps that adapter in a TocListView that reports clicks back to this fragment.
 * onItemClick maps the clicked position to its TOCItem and forwards it to the listener. The
 * listener is assigned in onAttachFragment from a child fragment, so it stays unset until such a
 * child is attached. Key presses are handed on to the root view.
 */
package com.talmetix.biblosReader.inkbook.reader.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.talmetix.android.shared.ui.fragment.BaseFragment;
import com.talmetix.android.shared.ui.fragment.FragmentBuilder;
import com.talmetix.biblosReader.R;
import com.talmetix.biblosReader.inkbook.reader.ui.adapter.TOCItemAdapter;
import com.talmetix.biblosReader.inkbook.reader.ui.widget.FilterableListView;

import org.geometerplus.fbreader.book.TOCItem;

public class TOCListFragment extends BaseFragment implements FilterableListView.OnItemClickListener {

    private TOCItemAdapter tocItemAdapter;
    private OnTocListFragmentListener onTocListFragmentListener;

    @Override
    public void onItemClick(int position) {
        // The position reported by the list view is resolved through the same adapter the view
        // displays, so the listener receives the matching TOCItem.
        onTocListFragmentListener.onItemClick(tocItemAdapter.getItem(position));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final TocListView view = new TocListView(getContext());
        view.setAdapter(tocItemAdapter);
        view.setHeaderVisibility(View.GONE);
        view.setOnItemClickListener(this);
        return view;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is built here, before onCreateView passes it to the view. The builder data
        // is cast to TOCItem, so any other type throws ClassCastException.
        tocItemAdapter = new TOCItemAdapter(getContext());
        TOCItem data = (TOCItem) getBuilderArguments().getData();
        tocItemAdapter.setItem(data);
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);

        try {
            // The attached child fragment becomes the click listener. A child that does not
            // implement the interface fails here with a message naming it.
            onTocListFragmentListener = (OnTocListFragmentListener) childFragment;
        } catch (ClassCastException e) {
            throw new ClassCastException(childFragment.toString() + " must implement TocListFragment.OnTocListFragmentListener");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key handling goes to the root view, which is the TocListView built in onCreateView, and
        // its return value tells whether the key was consumed.
        return getView().onKeyDown(keyCode, event);
    }

    public class TocListView extends FilterableListView {

        public TocListView(Context context) {
            super(context);
        }

        @Override
        protected boolean onFilterAcceptsRow(int position, String pattern) {
            // Case-insensitive substring match on the entry title, e.g. the pattern "chap" accepts
            // a title "Chapter 3".
            return tocItemAdapter.getItem(position).getTitle().toLowerCase().contains(pattern.toLowerCase());
        }

        @Override
        protected View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
            View view = super.onCreateContentView(inflater, container);
            SearchView searchView = (SearchView) view.findViewById(R.id.indexes_list_view_content_search_view);
            searchView.setQueryHint(TOCListFragment.this.getString(R.string.inkreader_toc_search_query_hint));
            return view;
        }

        /**
         * The empty body means back presses do nothing inside this list.
         */
        @Override
        public void onBackPress() {

        }

        @Override
        public int itemsPerPageCount() {
            // Eight table-of-contents rows fit on each page.
            return 8;
        }
    }

    public interface OnTocListFragmentListener {
        void onItemClick(TOCItem tocItem);
    }

    public static class Builder extends FragmentBuilder<TOCListFragment> {

        public Builder(Context context) {
            super(context);
        }

    }

}
