/*
 * Supplies a two-page pager for one book. Page 0 is a details fragment and page 1 a description
 * fragment, and each is given the same Book through its builder. Page titles come from string
 * resources.
 */
package com.talmetix.biblosReader.inkbook.bookshelf.ui.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.talmetix.android.providers.shared.books.metadata.Book;
import com.talmetix.android.shared.ui.adapter.BaseFragmentStatePagerAdapter;
import com.talmetix.biblosReader.R;
import com.talmetix.biblosReader.inkbook.bookshelf.ui.fragment.BookDescriptionInfoFragment;
import com.talmetix.biblosReader.inkbook.bookshelf.ui.fragment.BookDetailsInfoFragment;

/**
 * Adapter for the book info pages.
 */
public class BookInfoPagerAdapter extends BaseFragmentStatePagerAdapter {

    /**
     * The book handed to every page fragment; it is set once, in the constructor.
     */
    private Book book;

    public BookInfoPagerAdapter(Context context, FragmentManager fm, Book book) {
        super(context, fm);
        this.book = book;
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is built on each call. This position-to-page mapping must match
        // getPageTitle and getCount.
        switch (position){
            case 0: {
                BookDetailsInfoFragment.Builder builder = new BookDetailsInfoFragment.Builder(getContext());
                builder.setData(book);
                return builder.build();
            }
            case 1: {
                BookDescriptionInfoFragment.Builder builder = new BookDescriptionInfoFragment.Builder(getContext());
                builder.setData(book);
                return builder.build();
            }
            default:
                // Not reached while getCount returns 2.
                return null;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position){
            case 0:
                return getContext().getString(R.string.bookshelf_button_details);
            case 1:
                return getContext().getString(R.string.bookshelf_button_description);
            default:
                // Positions outside 0..1 fall back to the base adapter's title.
                return super.getPageTitle(position);
        }
    }

    @Override
    public int getCount() {
        // Fixed page count; adding a page also means adding a case to getItem and to getPageTitle.
        return 2;
    }
}
