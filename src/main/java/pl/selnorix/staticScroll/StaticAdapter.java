/*
 * Base adapter for the paged view. Every item id is 0, and getView returns the recycled view after
 * forcing it right-to-left. Subclasses add selection and removal hooks.
 */
package pl.selnorix.staticScroll;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public  abstract class StaticAdapter extends BaseAdapter {
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView is returned unchanged as null.
        if (convertView!=null)
            convertView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        return convertView;
    }

    public abstract void setSelected(int i);
    /**
     * Removes the item at position from the adapter.
     */
    public abstract void removeItemAtPosition(int iAtPos);

}
