/*
 * Splits long text into pages of a fixed number of lines and serves each page as a TextView for a
 * PagingView. getTextPages measures the text with a StaticLayout that uses the item layout's paint
 * and the display width. setText then replaces the page list and notifies the view.
 */
package com.talmetix.biblosReader.inkbook.bookshelf.ui.adapter;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.talmetix.biblosReader.R;

import java.util.ArrayList;
import java.util.List;

import pl.selnorix.staticScroll.StaticAdapter;

/**
 * Adapter class for the book info description fragment
 */
public class TextPagerAdapter extends StaticAdapter {

    private Context context;
    /**
     * Starts empty, so getCount is 0 before setText; setText stores the caller's list itself.
     */
    private List<String> stringList = new ArrayList<String>();

    public TextPagerAdapter(Context context) {
        this.context = context;
    }

    public void setText(List<String> newString){
        this.stringList = newString;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return stringList.size();
    }

    @Override
    public String getItem(int position) {
        return stringList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every page reports the same id.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new TextView is inflated on each call; convertView is not reused.
        TextView textView = createView(context);
        textView.setText(getItem(position));
        return textView;
    }

    @Override
    public void removeItemAtPosition(int position) {

    }

    @Override
    public void setSelected(int position) {

    }

    private static TextView createView(Context context){
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent, so the layout params of the layout's root are not applied.
        TextView textView = (TextView)inflater.inflate(R.layout.text_pager_adapter_item, null);
        return textView;
    }

    public static List<String> getTextPages(Context context, String text, int linesPerPage) {
        List<String> pages = new ArrayList<String>();

        // Null or empty text gives an empty list, meaning no pages.
        if (!TextUtils.isEmpty(text)){
            TextView textView = createView(context);
            textView.setText(text);
            // Measuring with the item view's paint keeps the line breaks matched to the TextView
            // that draws each page.
            TextPaint paint = textView.getPaint();

            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics displaymetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(displaymetrics);
            // The line width is the full display width in pixels minus 50, not the pager's own
            // width.
            int width = displaymetrics.widthPixels - 50;

            StaticLayout sl = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);

            int lineCount = sl.getLineCount();
            for(int pageStartLine = 0; pageStartLine < lineCount; pageStartLine += linesPerPage) {
                int startLinePos = sl.getLineStart(pageStartLine);
                int endLinePos = sl.getLineEnd( Math.min(sl.getLineCount() - 1, pageStartLine+linesPerPage-1));
                // Each page ends where the next line starts, so the pages join back into the whole
                // text with nothing lost.
                pages.add(text.substring(startLinePos, endLinePos));
            }
        }

        return pages;
    }

}
