/*
 * Shows search hits as list rows, each row's context text having the first occurrence of the
 * search pattern shaded light gray. Callers append results with add and must set the pattern with
 * setSearchPattern before rows are drawn, because getView reads the stored lowercase pattern for
 * every row. Rows reuse recycled views through a tag-held view holder.
 */
package com.talmetix.biblosReader.inkbook.reader.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talmetix.biblosReader.R;
import com.talmetix.biblosReader.inkbook.reader.model.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class BookSearchResultListAdapter extends BaseAdapter
{
    /**
     * Results in arrival order. Both add overloads append and then trigger a redraw.
     */
    private List<SearchResult> itemList = new ArrayList<>();
    /**
     * Stored lowercase so it can be matched against lowercased context text. It is null until
     * setSearchPattern runs.
     */
    private String pattern;
    private Context context;

    public BookSearchResultListAdapter(Context context){
        this.context = context;
    }

    public void add(SearchResult data){
        itemList.add(data);
        notifyDataSetChanged();
    }

    public void add(List<SearchResult> data){
        itemList.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Does not notify observers, so rows already on screen keep their old shading until the list
     * is next redrawn. The argument must be non-null.
     */
    public void setSearchPattern(String pattern){
        this.pattern = pattern.toLowerCase();
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public SearchResult getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View rowView = convertView;

        // A new row is inflated only when there is no recycled view, and its TextView is cached in
        // the tag so later binds skip findViewById.
        if (rowView == null)
        {
            LayoutInflater inflater = LayoutInflater.from(context);
            rowView = inflater.inflate(R.layout.book_search_result_list_adapter_item, parent, false);

            SearchResultViewHolder viewHolder = new SearchResultViewHolder();
            viewHolder.text = (TextView) rowView.findViewById(R.id.textView);
            rowView.setTag(viewHolder);
        }

        SearchResult data = getItem(position);
        SearchResultViewHolder holder = (SearchResultViewHolder) rowView.getTag();

        String text = data.getSearchContext();
        int startPos = text.toLowerCase().indexOf(pattern);
        // Trim long leading context so the match stays visible
        if(startPos > 100){
            // With the match at index 150, substring(50) keeps the 100 characters before the
            // match. The "..." prefix then puts the match at index 103.
            text = "..." + text.substring(startPos - 100);
        }

        // The index is recomputed because the "..." prefix and the cut shift the match away from
        // the index found in the untrimmed text.
        startPos = text.toLowerCase().indexOf(pattern);

        Spannable spannable = new SpannableString(text);

        Object backgroundSpan = new BackgroundColorSpan(Color.LTGRAY);
        // The shaded range runs from the match start for the pattern's length, so it spans exactly
        // the matched characters.
        spannable.setSpan(backgroundSpan, startPos, startPos + pattern.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.text.setText(spannable);

        return rowView;
    }

    class SearchResultViewHolder {
        TextView text;
    }
}
