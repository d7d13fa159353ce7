/*
 * Shows the results of an in-book search in one of two modes chosen by a builder argument. Compact
 * mode is a bar that steps through the results one at a time with a "current / total" counter.
 * Full-screen mode is a paged list of all results. Results arrive one by one through onResult and
 * are appended to the adapter, while the start and stop flags track progress so the text can show
 * a searching suffix. Search callbacks may arrive before the view exists, so the flags are kept
 * and replayed in onViewCreated. Picking a result, asking for a new search or switching mode is
 * reported to the host context, and every mode switch dismisses this dialog.
 */
package com.talmetix.biblosReader.inkbook.reader.ui.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;

import com.talmetix.android.shared.ui.widget.ContentLoadingProgressBar;
import com.talmetix.biblosReader.R;
import com.talmetix.biblosReader.inkbook.reader.model.OnSearchResultListener;
import com.talmetix.biblosReader.inkbook.reader.model.SearchResult;
import com.talmetix.biblosReader.inkbook.reader.ui.adapter.BookSearchResultListAdapter;
import com.talmetix.biblosReader.inkbook.reader.ui.widget.FilterableListView;

public class BookSearchResultDialogFragment extends InkReaderBaseDialogFragment implements FilterableListView.OnItemClickListener, OnSearchResultListener {

    public static final String TAG = BookSearchResultDialogFragment.class.getSimpleName();

    private BookSearchResultListAdapter bookSearchResultListAdapter;
    private OnBookSearchResultBaseDialogFragmentListener onBookSearchResultBaseDialogFragmentListener;

    /**
     * Set in onAttach from the arguments. It selects the layout, the dialog background and the
     * wording of the counter text.
     */
    private int view_type;

    @Override
    public void onItemClick(int position) {
        // Picking a list entry reports the result, asks the host to return to compact mode and
        // closes this dialog. The position is stored first so getPosition reflects the choice.
        this.position = position;
        onBookSearchResultBaseDialogFragmentListener.onItemCLick(bookSearchResultListAdapter.getItem(position));
        onBookSearchResultBaseDialogFragmentListener.onViewTypeChangeRequest(Builder.VIEW_TYPE_COMPAT);
        dismiss();
    }

    /**
     * Zero-based index of the current result. The counter shows it plus one.
     */
    private int position = 0;

    public int getPosition() {
        return position;
    }

    private TextView textView_search = null;

    private ContentLoadingProgressBar contentLoadingProgressBar = null;
    @Override
    public void onSearchStart() {

        // The flag is set even when no view exists yet, so onViewCreated can replay the start
        // later.
        onSearchStartCalled = true;

        if (view_type == Builder.VIEW_TYPE_COMPAT) {
            if (textView_search != null)
                textView_search.setText(getSearchInformation());
        } else {
            if (contentLoadingProgressBar != null)
                contentLoadingProgressBar.show();
        }
    }

    private boolean onSearchStartCalled = false;
    private boolean onSearchStopCalled = false;

    @Override
    public void onSearchStop() {

        onSearchStopCalled = true;

        if (view_type == Builder.VIEW_TYPE_COMPAT) {
            // The text is updated only once the view exists. Before that, only the flag is kept
            // for the replay.
            if (getView() != null) {
                textView_search.setText(getSearchInformation());
            }
        } else {
            if (contentLoadingProgressBar != null)
                contentLoadingProgressBar.hide();
        }
    }

    private boolean isRunning() {
        // The search counts as running after start and before stop. Both flags only ever change
        // from false to true within this instance.
        return onSearchStartCalled && !onSearchStopCalled;
    }

    private String getSearchInformation() {
        if (view_type == Builder.VIEW_TYPE_COMPAT) {
            if (isRunning()) {
                // With position 2 and 10 results, this gives "3 / 10" followed by the searching
                // string and "..." in parentheses.
                return String.valueOf(position+1) + " / " + String.valueOf(bookSearchResultListAdapter.getCount()) + " ("+getString(R.string.inkreader_searching)+"...)";
            } else {
                return String.valueOf(position+1) + " / " + String.valueOf(bookSearchResultListAdapter.getCount());
            }
        } else {
            // Full-screen mode shows a results title with the total count, e.g. " (10)" after the
            // title string.
            return getString(R.string.inkreader_search_dialog_book_results) + " ("+String.valueOf(bookSearchResultListAdapter.getCount())+")";
        }
    }

    /**
     * Refreshes the counter and hides the previous button on the first result and the next button
     * on the last. With 5 results at position 4, next becomes INVISIBLE, which keeps its space in
     * the layout. It only touches the view once textView_search has been found.
     */
    private void onPositionChanged(int position) {
        this.position = position;
        if (textView_search != null) {
            textView_search.setText(getSearchInformation());
            getView().findViewById(R.id.prev_result_btn).setVisibility((position > 0 ? View.VISIBLE : View.INVISIBLE));
            getView().findViewById(R.id.next_result_btn).setVisibility((position < bookSearchResultListAdapter.getCount() - 1 ? View.VISIBLE : View.INVISIBLE));
        }
    }

    @Override
    public void onResult(SearchResult searchResult) {
        // Each result is appended, so the count grows while the search runs.
        bookSearchResultListAdapter.add(searchResult);
        onResult_internal();
    }

    private void onResult_internal() {
        if (view_type == Builder.VIEW_TYPE_COMPAT) {
            // Calling onSearchStart here sets the running flag and refreshes the counter.
            // onPositionChanged then re-evaluates the arrows, since a new last result can make
            // next reachable.
            onSearchStart();
            onPositionChanged(position);
        } else {
            if (textView_search != null) {
                textView_search.setText(getSearchInformation());
            }
            if (contentLoadingProgressBar != null)
                contentLoadingProgressBar.show();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);

        if (view_type == Builder.VIEW_TYPE_COMPAT) {
            // A transparent window lets the compact bar show without a dialog background.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Arguments are read on attach, so the mode, position and adapter are ready before
        // onCreateDialog and the content view use them. KEY_DATA holds the search pattern given to
        // the adapter.
        view_type = getArguments().getInt(Builder.KEY_VIEW_TYPE);
        position = getArguments().getInt(Builder.KEY_ITEM_POSITION);

        bookSearchResultListAdapter = new BookSearchResultListAdapter(context);
        bookSearchResultListAdapter.setSearchPattern(getArguments().getString(Builder.KEY_DATA));

        try {
            // The host context must implement the listener interface. Otherwise attaching fails
            // with a message naming the context.
            onBookSearchResultBaseDialogFragmentListener = (OnBookSearchResultBaseDialogFragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement BookSearchResultBaseDialogFragment.OnBookSearchResultBaseDialogFragmentListener");
        }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Full-screen mode returns the list view directly. Any other mode falls through to the
        // compact layout below.
        if (view_type == Builder.VIEW_TYPE_FULL_SCREEN) {
            BookSearchResultView bookSearchResultView = new BookSearchResultView(getContext());
            bookSearchResultView.setHeaderVisibility(View.GONE);
            bookSearchResultView.setAdapter(bookSearchResultListAdapter);
            bookSearchResultView.setOnItemClickListener(this);
            return bookSearchResultView;
        }

        View view = inflater.inflate(R.layout.book_search_result_campat, container, false);

        view.findViewById(R.id.back_to_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBookSearchResultBaseDialogFragmentListener.onNewSearchRequest();
                dismiss();
            }
        });

        view.findViewById(R.id.all_results).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBookSearchResultBaseDialogFragmentListener.onViewTypeChangeRequest(Builder.VIEW_TYPE_FULL_SCREEN);
                dismiss();
            }
        });

        view.findViewById(R.id.next_result_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Next is clamped to the last index, and the host is told only if the index
                // actually moved. For example, at index 4 of 5 results, min(5, 4) is 4, so no
                // callback fires, but the counter is still refreshed.
                int position = Math.min(BookSearchResultDialogFragment.this.position + 1, bookSearchResultListAdapter.getCount() - 1);
                if (position != BookSearchResultDialogFragment.this.position) {
                    onBookSearchResultBaseDialogFragmentListener.onItemCLick(bookSearchResultListAdapter.getItem(position));
                }
                onPositionChanged(position);
            }
        });

        view.findViewById(R.id.prev_result_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Previous is clamped at 0, so at the first result it only refreshes the display.
                int position = Math.max(0, BookSearchResultDialogFragment.this.position - 1);
                if (position != BookSearchResultDialogFragment.this.position) {
                    onBookSearchResultBaseDialogFragmentListener.onItemCLick(bookSearchResultListAdapter.getItem(position));
                }
                onPositionChanged(position);
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (view_type == Builder.VIEW_TYPE_COMPAT) {
            // In compact mode, the base dialog header is hidden and the content margins are zeroed
            // so the bar fills the dialog. The cast assumes the content frame sits in a
            // LinearLayout.
            view.findViewById(R.id.ink_reader_base_dialog_fragment_header).setVisibility(View.GONE);
            FrameLayout frameLayout = view.findViewById(R.id.ink_reader_base_dialog_fragment_content);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) frameLayout.getLayoutParams();
            params.setMargins(0,0,0,0);
            frameLayout.setLayoutParams(params);
            textView_search = view.findViewById(R.id.search_number);
            onPositionChanged(position);
        } else {
            contentLoadingProgressBar = view.findViewById(R.id.ink_reader_base_dialog_fragment_content_loading_progress_bar);
            // Full-screen mode reuses the base dialog's title view as the result-count text.
            textView_search = view.findViewById(R.id.ink_reader_base_dialog_fragment_title);
            textView_search.setVisibility(View.VISIBLE);
            textView_search.setText(getSearchInformation());
        }

        // Replay search state reported before the view existed
        if (onSearchStartCalled) {
            onSearchStart();
            // onResult_internal redraws using results that were already added before the view
            // existed.
            onResult_internal();
        }

        // The stop is replayed after the start, so a finished search ends with the progress bar
        // hidden and no searching suffix.
        if (onSearchStopCalled) {
            onSearchStop();
        }
    }

    class BookSearchResultView extends FilterableListView {
        @Override
        protected boolean onFilterAcceptsRow(int position, String pattern) {
            // Every row is accepted. The search box is hidden in this view, so no filtering
            // happens.
            return true;
        }

        public BookSearchResultView(Context context) {
            super(context);
        }

        @Override
        protected View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
            View view = super.onCreateContentView(inflater, container);
            SearchView searchView = (SearchView) view.findViewById(R.id.indexes_list_view_content_search_view);
            searchView.setVisibility(View.GONE);
            setHeaderVisibility(View.GONE);
            return view;
        }

        @Override
        public void onBackPress() {

        }

        @Override
        public int itemsPerPageCount() {
            // Six results fit on each page.
            return 6;
        }
    }

    public static class Builder extends InkReaderBaseDialogFragment.Builder<BookSearchResultDialogFragment> {

        /**
         * Values stored under KEY_VIEW_TYPE and passed to onViewTypeChangeRequest.
         */
        public static final int VIEW_TYPE_COMPAT = 0;
        public static final int VIEW_TYPE_FULL_SCREEN = 1;

        public static final String KEY_VIEW_TYPE = "view_type";
        public static final String KEY_ITEM_POSITION = "item_position";

        public Builder(Context context) {
            super(context);
        }

    }

    public interface OnBookSearchResultBaseDialogFragmentListener {
        void onItemCLick(SearchResult searchResult);
        void onNewSearchRequest();
        void onViewTypeChangeRequest(int viewTypeNew);
    }
}
