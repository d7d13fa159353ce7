/*
 * Proxy adapter that shows a window of rows from its source, optionally limited to rows that
 * filterAcceptsRow accepts. A filter is active only while the pattern is non-empty. The base
 * filterAcceptsRow accepts every row, so subclasses decide what the pattern means. setRange and
 * setFilterPattern both trigger a refresh, and getCount, mapToSource and getView rescan the whole
 * source on each call.
 */
package com.talmetix.android.shared.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

public class FilterProxyBaseAdapter extends BaseProxyAdapter {
    private String filter_pattern = null;
    /**
     * Inclusive bounds of the visible window, counted in accepted-row ranks; both start at zero
     * until setRange is called.
     */
    private int row_min, row_max;

    public FilterProxyBaseAdapter(Context context) {
        super(context);
    }

    @Override
    public int mapToSource(int position) {
        // Shifts a visible position by the start of the range set in setRange. While a pattern is
        // set, that rank is then the accepted source row of the same rank.
        int rank = position + row_min;
        if (getSourceAdapter() != null && !TextUtils.isEmpty(getFilterPattern())) {
            for (int i = 0, p = -1; i < getSourceAdapter().getCount(); i++) {
                if (filterAcceptsRow(i) && ++p == rank) {
                    return i;
                }
            }
        }
        return rank;
    }

    @Override
    public int mapFromSource(int position) {
        // Only the range offset is undone here; the filter is not taken into account.
        return position - row_min;
    }

    public void setRange(int min, int max) {
        row_max = max;
        row_min = min;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getSourceAdapter() != null && !TextUtils.isEmpty(getFilterPattern())) {
            int p = -1;
            // Counts accepted source rows and returns the view of the one whose rank equals
            // the position shifted by the start of the range.
            for (int i = 0; i < getSourceAdapter().getCount(); i++) {
                if (filterAcceptsRow(i)) {
                    p++;
                    if (p == position + row_min) {
                        return getSourceAdapter().getView(i, convertView, parent);
                    }
                }
            }
        }
        // Without a pattern, or when no accepted row has that rank, the base getView maps the
        // position through mapToSource.
        return super.getView(position, convertView, parent);
    }

    @Override
    public int getCount() {
        if (getSourceAdapter() == null) {
            return 0;
        }

        int n = getSourceAdapter().getCount();
        if (!TextUtils.isEmpty(getFilterPattern())) {
            n = 0;
            for (int i = 0; i < getSourceAdapter().getCount(); i++) {
                if (filterAcceptsRow(i)) {
                    n++;
                }
            }
        }

        // Visible rows are ranks row_min through min(row_max, n-1), capped at the source count.
        // For example, row_min 2, row_max 10 and 5 accepted rows give 3, while the zero defaults
        // give at most 1.
        return Math.min(Math.max(0, Math.min(row_max, n - 1) - row_min + 1), getSourceAdapter().getCount());
    }

    protected boolean filterAcceptsRow(int position) {
        return true;
    }

    public void setFilterPattern(String filter_pattern) {
        this.filter_pattern = filter_pattern;
        notifyDataSetChanged();
    }

    public String getFilterPattern() {
        return filter_pattern;
    }

    /**
     * Counts all accepted rows, or all source rows when no pattern is set, and ignores the range.
     */
    public int getTotalCount() {
        if (getSourceAdapter() == null) {
            return 0;
        }

        int n = getSourceAdapter().getCount();
        if (!TextUtils.isEmpty(getFilterPattern())) {
            n = 0;
            for (int i = 0; i < getSourceAdapter().getCount(); i++) {
                if (filterAcceptsRow(i)) {
                    n++;
                }
            }
        }

        return n;
    }
}
