/*
 * Shows search suggestions from a searchable's suggestion provider below a bold header row.
 * Builder.build queries the provider and copies each suggestion into a two-column MatrixCursor,
 * after a first row holding the recent searches label. It then closes the provider cursor and
 * wraps the copy in this adapter. newView and bindView render each row from the title column.
 */
package com.talmetix.android.shared.ui.adapter;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.BaseColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.talmetix.android.shared.R;

public class SearchSuggestionsAdapter extends CursorAdapter {
    public SearchSuggestionsAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);

        SearchSuggestionsViewHolder viewHolder = new SearchSuggestionsViewHolder();
        viewHolder.title = (TextView) view.findViewById(android.R.id.text1);
        view.setTag(viewHolder);

        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        SearchSuggestionsViewHolder viewHolder = (SearchSuggestionsViewHolder) view.getTag();

        // Column 1 is the title column of the cursor built by Builder.
        viewHolder.title.setText(cursor.getString(1));

        // Only the first row, the header, is bold and clickable; both branches set both properties
        // because rows are recycled.
        if (cursor.getPosition() == 0) {
            viewHolder.title.setTypeface(Typeface.DEFAULT_BOLD);
            viewHolder.title.setClickable(true);
        } else {
            viewHolder.title.setTypeface(Typeface.DEFAULT);
            viewHolder.title.setClickable(false);
        }
    }

    public static class Builder {
        public static final int COLUMN_ID_INDEX = 0;
        public static final String COLUMN_ID_NAME = BaseColumns._ID;

        /**
         * Both index constants match the column order of the array passed to MatrixCursor in
         * build.
         */
        public static final int COLUMN_TITLE_INDEX = 1;
        public static final String COLUMN_TITLE_NAME = SearchManager.SUGGEST_COLUMN_QUERY;

        private Context context;

        public Builder(Context context) {
            this.context = context;
        }

        @SuppressWarnings("deprecation")
        public SearchSuggestionsAdapter build(SearchableInfo searchableInfo, String query) {
            // The URI is built from the content scheme, the searchable's suggest authority, its
            // optional suggest path, the SearchManager query segment and a limit of 6 suggestions.
            Uri.Builder uriBuilder = new Uri.Builder()
                    .scheme(ContentResolver.SCHEME_CONTENT)
                    .authority(searchableInfo.getSuggestAuthority())
                    .query("")  // Remove query param
                    .fragment("");  // Remove fragment

            // Use the path defined by the SearchableInfo
            String path = searchableInfo.getSuggestPath();
            if (path != null) {
                uriBuilder.appendEncodedPath(path);
            }

            // Add the standard required query prompt
            uriBuilder.appendPath(SearchManager.SUGGEST_URI_PATH_QUERY);

            // Limit the number of suggestions
            uriBuilder.appendQueryParameter("limit", String.valueOf(6));

            Uri uri = uriBuilder.build();
            // The query text goes in as the only selection argument; a null cursor leaves just the
            // header row.
            Cursor cursor = context.getContentResolver().query(uri, null, " ?", new String[]{query}, null);
            String[] colums = {BaseColumns._ID, SearchManager.SUGGEST_COLUMN_QUERY};
            MatrixCursor matrixCursor = new MatrixCursor(colums);
            // The header row gets id 0, and each suggestion gets its provider position plus 1, so
            // ids run 1, 2, 3 and never clash with the header.
            Object[] values = {COLUMN_ID_INDEX, context.getString(R.string.recent_searches)};
            matrixCursor.addRow(values);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    values[0] = cursor.getPosition() + COLUMN_TITLE_INDEX;
                    // Only the provider's SUGGEST_COLUMN_TEXT_1 value is kept, stored under the
                    // query column name.
                    values[1] = cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1));
                    matrixCursor.addRow(values);
                }

                cursor.close();
            }

            return new SearchSuggestionsAdapter(context, matrixCursor, false);
        }
    }

    private class SearchSuggestionsViewHolder {
        public TextView title;
    }
}
