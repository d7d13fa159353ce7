/*
 * Lists the visible items of a menu as simple text rows. The menu is held in a MenuBuilder and
 * filled from a menu resource by inflate, which clears it first, so each call replaces the items.
 * invalidate then deletes hidden items and refreshes the list. Each row shows an item's title and
 * is disabled when the item is.
 */
package com.talmetix.android.shared.ui.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

public class MenuAdapter extends BaseAdapter {

    private Context context;
    private Menu menu;

    public MenuAdapter(Context context) {
        this.context = context;
        this.menu = new MenuBuilder(context);
    }

    public MenuAdapter(Context context, int menuResId) {
        this.context = context;
        menu = new MenuBuilder(context);
        inflate(menuResId);
    }

    public void inflate(int menuResId) {
        menu.clear();
        MenuInflater menuInflater = new MenuInflater(context);
        menuInflater.inflate(menuResId, menu);
        invalidate();
    }

    public Menu getMenu() {
        return menu;
    }

    public void invalidate() {
        // After each removal the scan restarts, because removing an item shifts the indices; it
        // ends on a pass that finds no hidden items. For visible A, hidden B and hidden C, pass
        // one removes B, pass two removes C and pass three finds none.
        for (boolean hadInvisible = true; hadInvisible; ) {
            hadInvisible = false;
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);

                if (!item.isVisible()) {
                    // Hidden items are removed from the menu itself, so making an item visible
                    // later does not bring it back without inflating again.
                    menu.removeItem(item.getItemId());
                    hadInvisible = true;
                    break;
                }
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return menu.size();
    }

    @Override
    public MenuItem getItem(int position) {
        return menu.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getItemId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // New rows get a holder stored in their tag; recycled rows reuse it.
        if (view == null) {
            view = createViewHolder(context, parent);

            MenuAdapterViewHolder viewHolder = new MenuAdapterViewHolder();

            viewHolder.textView = (TextView) view.findViewById(android.R.id.text1);
            view.setTag(viewHolder);
        }

        MenuItem menuItem = getItem(position);
        MenuAdapterViewHolder viewHolder = (MenuAdapterViewHolder) view.getTag();

        viewHolder.textView.setText(menuItem.getTitle());
        viewHolder.textView.setEnabled(menuItem.isEnabled());

        return view;
    }

    /**
     * Inflates the platform single-line list row and sets its text to 14sp.
     */
    public static View createViewHolder(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        TextView textView = (TextView) view.findViewById(android.R.id.text1);

        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);

        return view;
    }

    static class MenuAdapterViewHolder {
        TextView textView;
    }

}
