/*
 * Shows a book's description as pages of text in a PagingView. The adapter is created in onCreate
 * and attached in onCreateView. It is filled each time the base class reports the book: once when
 * the view is created and again on each content change.
 */
package com.talmetix.biblosReader.inkbook.bookshelf.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talmetix.android.providers.shared.books.metadata.Book;
import com.talmetix.android.shared.ui.fragment.BaseFragment;
import com.talmetix.biblosReader.R;
import com.talmetix.biblosReader.inkbook.bookshelf.ui.adapter.TextPagerAdapter;

import pl.selnorix.staticScroll.PagingView;

/**
 * Fragment in order to information about the book's description
 */
public class BookDescriptionInfoFragment extends BookInfoBaseFragment {

    public static final String TAG = BookDescriptionInfoFragment.class.getSimpleName();

    /**
     * Created in onCreate, so it exists before onCreateView attaches it and before any onChange
     * call.
     */
    private TextPagerAdapter adapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_book_info_description, container, false);
        PagingView pagingView = (PagingView)view.findViewById(R.id.pagingView);
        pagingView.setSelectable(false);
        // The adapter may still be empty here; pages arrive when onChange calls setText, which
        // notifies the view.
        pagingView.setAdapter(adapter);
        return view;
    }

    @Override
    protected void onChange(Book book) {
        // Each page holds the number of lines set by the description_line_count resource; an empty
        // description gives no pages.
        adapter.setText(TextPagerAdapter.getTextPages(getContext(), book.getDescription(), getResources().getInteger(R.integer.description_line_count)));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate runs first and registers the observer. The observer's callbacks are
        // posted to the main thread, so they run after this assignment.
        adapter = new TextPagerAdapter(getContext());
    }

    /*************************************************************************************
     * CLASSES
     *************************************************************************************/
    public static class Builder extends BaseFragment.Builder<BookDescriptionInfoFragment>{

        public Builder(Context context) {
            super(context);
        }
    }
}
