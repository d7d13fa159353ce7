/*
 * Adapter that shows the rows of another BaseAdapter through a position mapping defined by a
 * subclass. Views, items and ids are fetched from the source at mapToSource(position). An inner
 * observer relays the source's change and invalidation events to this adapter's own observers, so
 * lists bound to the proxy refresh when the source does.
 */
package com.talmetix.android.shared.ui.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class BaseProxyAdapter extends BaseAdapter {
    private Context context;
    private BaseAdapter baseAdapter;
    private SourceAdapterDataSetObserver sourceAdapterDataSetObserver = new SourceAdapterDataSetObserver();

    public BaseProxyAdapter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public BaseAdapter getSourceAdapter() {
        return baseAdapter;
    }

    /**
     * Unregistering from the old source first stops its changes from reaching this proxy; a null
     * source is accepted and detaches without a refresh.
     */
    public void setSourceAdapter(BaseAdapter sourceAdapter) {
        if (baseAdapter != null) {
            baseAdapter.unregisterDataSetObserver(sourceAdapterDataSetObserver);
        }

        baseAdapter = sourceAdapter;

        if (baseAdapter != null) {
            baseAdapter.registerDataSetObserver(sourceAdapterDataSetObserver);
            notifyDataSetChanged();
        }
    }

    /**
     * Maps the specified position to it's parent
     *
     * @param position Index of the item
     */
    public abstract int mapToSource(int position);

    /**
     * Maps the specified position from it's parent
     *
     * @param position Index of the item
     */
    public abstract int mapFromSource(int position);

    /**
     * With no source set, getView and getItem return null and getItemId returns 0.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getSourceAdapter() != null) {
            return getSourceAdapter().getView(mapToSource(position), convertView, parent);
        }
        return null;
    }

    @Override
    public Object getItem(int position) {
        if (getSourceAdapter() != null) {
            return getSourceAdapter().getItem(mapToSource(position));
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        if (getSourceAdapter() != null) {
            return getSourceAdapter().getItemId(mapToSource(position));
        }
        return 0;
    }


    /**
     * Relays source notifications unchanged; it is registered only while its adapter is the
     * current source.
     */
    private class SourceAdapterDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    }
}
