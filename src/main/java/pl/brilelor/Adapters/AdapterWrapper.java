/*
 * Wraps another Adapter as a BaseAdapter by forwarding count, item, id, view and emptiness queries
 * to it. A null inner adapter is allowed and acts as an empty list: count and id are 0, and item
 * and view are null.
 */
package pl.brilelor.Adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

public class AdapterWrapper extends BaseAdapter
{
    /**
     * May be null; it is set once in the constructor and there is no setter.
     */
    private Adapter mAdapter;

    public AdapterWrapper(Adapter adapter)
    {
        mAdapter = adapter;
    }
    
    @Override
    public int getCount() {
         return mAdapter == null ? 0 : mAdapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return mAdapter == null ? null : mAdapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return mAdapter == null ? 0 : mAdapter.getItemId(position);
    } 

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return mAdapter == null ? null : mAdapter.getView(position, convertView,
        parent);
    }

    @Override
    public boolean isEmpty() {
        // A null inner adapter yields true here, matching getCount of 0.
        return mAdapter == null || mAdapter.isEmpty();
    }    
}
