/*
 * Flattens a table-of-contents tree into a list of rows and lets the list be narrowed by a
 * case-insensitive title search. setItem, or the two-argument constructor, walks the tree
 * depth-first into items. The filter replaces items_filtered, which getCount, getItem and getView
 * read. Rows with children are drawn in bold.
 */
package com.talmetix.biblosReader.inkbook.reader.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.talmetix.android.shared.util.TextUtil;
import com.talmetix.biblosReader.R;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.fbreader.book.TOCItem;

public class TOCItemAdapter extends BaseAdapter implements Filterable {

    private Context context;
    /**
     * All located TOC entries in depth-first pre-order.
     */
    private List<TOCItem> items = new ArrayList<>();
    /**
     * Rows currently shown. It is the same list object as items whenever no filter text is
     * applied.
     */
    private List<TOCItem> items_filtered = new ArrayList<>();

    public TOCItemAdapter(Context context){
        this.context = context;
    }

    public TOCItemAdapter(Context context, TOCItem item){
        this.context = context;
        items.clear();
        setItemInternal(item);
        items_filtered = items;
        notifyDataSetChanged();
    }

    /**
     * Rebuilding clears any active filter, since the shown list is reset to the full items list.
     */
    public void setItem(TOCItem item){
        items.clear();
        setItemInternal(item);
        items_filtered = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items_filtered.size();
    }

    @Override
    public TOCItem getItem(int position) {
        return items_filtered.get(position);
    }

    /**
     * A node without a location is skipped but its children are still visited. A root with no
     * location and children A (with child A1) and B yields A, A1, B.
     */
    private void setItemInternal(TOCItem item){

        if(item == null){
            return;
        }

        if(item.getLocation() != null){
            items.add(item);
        }

        for(int k = 0 ; k < item.getChildCount(); k++){
           setItemInternal(item.getChild(k));
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;

        if (rowView == null)
        {
            LayoutInflater inflater = LayoutInflater.from(context);
            rowView = inflater.inflate(R.layout.toc_list_adapter_item, parent, false);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.textView = (TextView) rowView.findViewById(R.id.toc_list_adapter_item_text);
            rowView.setTag(viewHolder);
        }

        // update the item view
        TOCItem item = getItem(position);
        ViewHolder holder = (ViewHolder) rowView.getTag();
        holder.textView.setText(item.getTitle());

        // The typeface is set in both branches so a recycled row does not keep bold from an
        // earlier item.
        if(item.getChildCount() > 0){
            holder.textView.setTypeface(Typeface.DEFAULT_BOLD);
        }
        else {
            holder.textView.setTypeface(Typeface.DEFAULT);
        }

        return rowView;
    }

    @Override
    public Filter getFilter() {
        // Returns a new filter object on every call.
        return new FilterInner();
    }

    private class FilterInner extends Filter{
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<TOCItem> filteredArrList;
            // Empty or null text returns the full items list itself, which restores the unfiltered
            // view.
            if (!TextUtils.isEmpty(constraint)) {
                filteredArrList = new ArrayList<>();
                TOCItem item;
                for (int i = 0; i < items.size(); i++) {
                    item = items.get(i);

                    // Matching lowercases both sides and checks for the search text anywhere in
                    // the title.
                    String title = TextUtil.getText(item.getTitle()).toString().toLowerCase();
                    String search = constraint.toString().toLowerCase();
                    if (title.contains(search)) {
                        filteredArrList.add(item);
                    }
                }
            }
            else {
                filteredArrList = items;
            }

            FilterResults results = new FilterResults();
            results.values = filteredArrList;
            results.count = filteredArrList.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The results replace the shown list. items itself is never changed by filtering.
            items_filtered = (List<TOCItem>) results.values;
            notifyDataSetChanged();
        }
    }

    private class ViewHolder {
        TextView textView;
    }
}
