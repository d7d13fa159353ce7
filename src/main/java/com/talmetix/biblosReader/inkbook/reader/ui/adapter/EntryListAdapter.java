/*
 * Lists bookmarks, annotations and highlights as rows with an icon, text, optional comment and
 * edit and delete buttons. setEntryList supplies the entries and removeItemAt drops one, each
 * triggering a redraw. getView styles each row by entry type. It reports a row tap to the
 * AdapterView.OnItemClickListener passed to the constructor, and edit and delete taps to the
 * optional OnEntryListAdapterListener, each with the row position. The callers then map that
 * position back to an entry.
 */
package com.talmetix.biblosReader.inkbook.reader.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmetix.biblosReader.R;
import com.talmetix.biblosReader.inkbook.reader.model.Entry;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.fbreader.fbreader.options.ViewOptions;

public class EntryListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Receives row taps, with id 0 to match getItemId.
     */
    private AdapterView.OnItemClickListener listener;
    private List<Entry> entryList = new ArrayList<>();
    /**
     * Optional. Edit and delete taps are ignored while this is null.
     */
    private OnEntryListAdapterListener onEntryListAdapterListener = null;
    /**
     * Source of the highlight background color for Highlight rows.
     */
    private ViewOptions viewOptions = new ViewOptions();

    public interface OnEntryListAdapterListener{
        /**
         * Position is the row index into the current entry list.
         */
        void onDelete(int position);
        void onEdit(int position);
    }

    public EntryListAdapter(Context context, AdapterView.OnItemClickListener listener){
        this.context = context;
        this.listener = listener;
    }

    /**
     * Stores the given list itself, so later changes to it by the caller show up here after the
     * next redraw.
     */
    public void setEntryList(List<Entry> entryList) {
        this.entryList = entryList;
        notifyDataSetChanged();
    }

    public void setOnEntryListAdapterListener(OnEntryListAdapterListener onEntryListAdapterListener){
        this.onEntryListAdapterListener = onEntryListAdapterListener;
    }

    /**
     * The index must be within the list.
     */
    public void removeItemAt(int index){
        entryList.remove(index);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return entryList.size();
    }

    @Override
    public Entry getItem(int position) {
        return entryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        View rowView = convertView;

        if (rowView == null)
        {
            LayoutInflater inflater = LayoutInflater.from(context);
            rowView = inflater.inflate(R.layout.entry_list_adapter_item, parent, false);

            EntryListAdapterViewHolder viewHolder = new EntryListAdapterViewHolder();
            viewHolder.text = (TextView) rowView.findViewById(R.id.entry_list_adapter_item_text);
            viewHolder.divider = rowView.findViewById(R.id.divider);
            viewHolder.additional_text = (TextView) rowView.findViewById(R.id.entry_list_adapter_item_additional_text);
            viewHolder.icon = (ImageView) rowView.findViewById(R.id.entry_list_adapter_item_icon);
            viewHolder.edit = (ImageButton) rowView.findViewById(R.id.entry_list_adapter_item_edit);
            viewHolder.delete = (ImageButton) rowView.findViewById(R.id.entry_list_adapter_item_delete);
            rowView.setTag(viewHolder);
        }

        Entry entry = getItem(position);
        EntryListAdapterViewHolder holder = (EntryListAdapterViewHolder) rowView.getTag();

        // Each case sets text, icon, max lines and the visibility of edit, comment and divider.
        // This is needed because a recycled row keeps whatever state the previous entry's type
        // left on it.
        switch (entry.getType())
        {
            case Bookmark:
                holder.text.setText(entry.getText());
                holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.bookmark));
                // Only annotations can be edited. Bookmarks and highlights hide the button but
                // keep its space with INVISIBLE.
                holder.edit.setVisibility(View.INVISIBLE);
                holder.additional_text.setVisibility(View.GONE);
                holder.divider.setVisibility(View.GONE);
                holder.text.setMaxLines(4);
                break;
            case Annotation:
                // Two lines of text leave room for the comment shown below it, while the other
                // types allow four.
                holder.text.setMaxLines(2);
                // Empty or null text is set to "" so a recycled row does not keep an earlier
                // entry's text.
                if(!TextUtils.isEmpty(entry.getText())){
                    Spannable spannable = new SpannableString(entry.getText());
                    Object backgroundSpan = new BackgroundColorSpan(Color.LTGRAY);
                    // The gray background covers the whole annotated text, from 0 to its length.
                    spannable.setSpan(backgroundSpan, 0, entry.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.text.setText(spannable);
                }
                else{
                    holder.text.setText("");
                }
                holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.annotation));
                holder.edit.setVisibility(View.VISIBLE);
                holder.additional_text.setVisibility(View.VISIBLE);
                holder.additional_text.setText(entry.getComment());
                holder.divider.setVisibility(View.VISIBLE);
                break;
            case Highlight:
                holder.text.setMaxLines(4);
                if(!TextUtils.isEmpty(entry.getText())){
                    Spannable spannable = new SpannableString(entry.getText());
                    // The highlight background uses the current color profile's highlighting color
                    // rather than a fixed one.
                    Object backgroundSpan = new BackgroundColorSpan(viewOptions.getColorProfile().HighlightingBackgroundOption.getValue().intValue());
                    spannable.setSpan(backgroundSpan, 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.text.setText(spannable);
                }
                else{
                    holder.text.setText("");
                }
                holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.highlight));
                holder.edit.setVisibility(View.INVISIBLE);
                holder.additional_text.setVisibility(View.GONE);
                holder.divider.setVisibility(View.GONE);
                break;
        }

        // Listeners are set again on every bind so each one captures this row's current position
        // instead of a recycled row's old one.
        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onEntryListAdapterListener != null){
                    onEntryListAdapterListener.onEdit(position);
                }
            }
        });

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onEntryListAdapterListener != null){
                    onEntryListAdapterListener.onDelete(position);
                }
            }
        });

        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    // Casting parent requires the list to be hosted in an AdapterView such as a
                    // ListView.
                    listener.onItemClick((AdapterView) parent, v, position, 0);
                }
            }
        });

        return rowView;
    }

    private class EntryListAdapterViewHolder {
        TextView text;
        TextView additional_text;
        ImageView icon;
        ImageButton edit;
        ImageButton delete;
        View divider;
    }
}
