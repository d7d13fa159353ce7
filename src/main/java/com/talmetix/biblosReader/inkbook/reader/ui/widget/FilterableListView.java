/*
 * Paged list that shows a source adapter's items a fixed number per page and filters them with a
 * search field. A FilterProxyBaseAdapter sits between the source adapter and the ListView: it
 * applies the subclass's onFilterAcceptsRow and limits rows to the current page's range. Typing at
 * least three characters sets the filter and shorter text clears it, both returning to page 0.
 * Source data changes reload the current page, clamped to the last page, and clicks report the
 * row's position in the source adapter.
 */
package com.talmetix.biblosReader.inkbook.reader.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;

import com.talmetix.android.shared.ui.adapter.FilterProxyBaseAdapter;
import com.talmetix.biblosReader.R;

/**
 * This class customize ListView, use search view to filter data for each page in list view
 */

public abstract class FilterableListView extends PagerView implements PagerView.OnPagerViewListener {
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private ListView listView;
    private OnItemClickListener onItemClickListener = null;

    /**
     * An empty or null pattern accepts every row; otherwise the subclass decides.
     */
    class IndexesListViewFilterProxyBaseAdapter extends FilterProxyBaseAdapter {
        public IndexesListViewFilterProxyBaseAdapter(Context context) {
            super(context);
        }

        @Override
        protected boolean filterAcceptsRow(int rowPos) {
            if (TextUtils.isEmpty(getFilterPattern())) {
                return true;
            }

            return onFilterAcceptsRow(rowPos, getFilterPattern());
        }
    }

    private IndexesListViewFilterProxyBaseAdapter filterProxyBaseAdapter;

    private DataSetObserver dataSetObserver = new DataSetObserver();

    class DataSetObserver extends android.database.DataSetObserver {
        @Override
        public void onChanged() {
            // The page is clamped into range. If page 3 was showing and the data now fits in pages
            // 0 to 1, page 1 is loaded. With no matching rows, the -1 from getPageCount_internal
            // is raised to 0.
            super.onChanged();

            // Reload page that has equal or less page number than current number
            // because data set was changed, maybe page count also reduced.
            onPageChange(Math.max(0, Math.min(getPage(), getPageCount_internal())));
        }
    }

    /**
     * Page size; it must be positive because the item count is divided by it.
     */
    public abstract int itemsPerPageCount();

    public FilterableListView(Context context) {
        super(context);
        constructor(context);
    }

    public FilterableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor(context);
    }

    public FilterableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor(context);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Shared by all constructors. Page changes are handled by this view itself, and the proxy
     * adapter exists before any source adapter is set.
     */
    private void constructor(Context context) {
        setOnPagerViewListener(this);

        filterProxyBaseAdapter = new IndexesListViewFilterProxyBaseAdapter(context);
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.indexes_list_view_content, parent, false);
        searchView = (SearchView) view.findViewById(R.id.indexes_list_view_content_search_view);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // For example, "ab" clears the filter and shows every row, while "abc" filters.
                // Either way paging restarts at page 0 because the page count may change.
                if (newText.length() >= 3) {
                    filterProxyBaseAdapter.setFilterPattern(newText);
                    onPageChange(0);    // New page count calculated cause reload list
                } else {
                    filterProxyBaseAdapter.setFilterPattern(null);
                    onPageChange(0);    // New page count calculated cause reload list
                }

                return false;
            }
        } );

        listView = (ListView) view.findViewById(R.id.indexes_list_view_content_list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onItemClickListener != null) {
                    // The position is in the filtered, paged proxy; mapToSource converts it to the
                    // source adapter's index.
                    onItemClickListener.onItemClick(filterProxyBaseAdapter.mapToSource(position));
                }
            }
        } );

        return view;
    }

    public void setAdapter(BaseAdapter adapter) {
        // The observer moves from the previous source adapter to the new one, so only the current
        // data triggers reloads. listView must already exist, so the content view has to be
        // created first.
        if (filterProxyBaseAdapter.getSourceAdapter() != null) {
            filterProxyBaseAdapter.getSourceAdapter().unregisterDataSetObserver(dataSetObserver);
        }

        adapter.registerDataSetObserver(dataSetObserver);

        filterProxyBaseAdapter.setSourceAdapter(adapter);
        listView.setAdapter(filterProxyBaseAdapter);

        onPageChange(0);

    }

    public BaseAdapter getAdapter() {
        return filterProxyBaseAdapter.getSourceAdapter();
    }

    /**
     * Returns the index of the last page, not the page count, counting rows with the same filter
     * rule as the proxy. For example, 25 matches at 10 per page gives ceil(2.5) - 1 = 2, and no
     * matches gives -1.
     */
    private int getPageCount_internal() {
        BaseAdapter baseAdapter    = filterProxyBaseAdapter.getSourceAdapter();
        int         realItemCount   = 0;

        if (baseAdapter != null) {
            for (int i = 0; i < baseAdapter.getCount(); i++) {
                if(TextUtils.isEmpty(filterProxyBaseAdapter.getFilterPattern()) || onFilterAcceptsRow(i, filterProxyBaseAdapter.getFilterPattern())) {
                    realItemCount++;
                }
            }
        } else {
            // Without a source adapter, the proxy's own count is used.
            realItemCount   = filterProxyBaseAdapter.getCount();
        }

        return (int) Math.ceil(realItemCount / (double)itemsPerPageCount()) - 1;
    }

    protected abstract boolean onFilterAcceptsRow(int row, String filterPattern);

    /**
     * The range is inclusive: page 1 at 10 per page covers rows 10 to 19. setPageInfo receives the
     * page and the last page index.
     */
    @Override
    public void onPageChange(int page) {
        // Limit the list to the items of the given page
        filterProxyBaseAdapter.setRange(itemsPerPageCount() * (page), ((page + 1) * (itemsPerPageCount())) - 1);

        setPageInfo(page, getPageCount_internal());
    }

    private SearchView searchView;
}
