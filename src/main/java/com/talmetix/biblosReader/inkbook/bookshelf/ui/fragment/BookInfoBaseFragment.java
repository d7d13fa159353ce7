/*
 * Gives book info fragments one Book read from their arguments and keeps it up to date from the
 * content provider. onCreate registers a content observer on that book's URI, and onViewCreated
 * passes the argument book to onChange. Each later change at that URI re-queries the row and calls
 * onChange again with a new Book. onDestroy unregisters the observer registered in onCreate.
 */
package com.talmetix.biblosReader.inkbook.bookshelf.ui.fragment;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.talmetix.android.providers.shared.books.BookStore;
import com.talmetix.android.providers.shared.books.metadata.Book;
import com.talmetix.android.shared.ui.fragment.BaseFragment;

/**
 * Base class for the book info fragments.
 * Based on different book info changes it will take action.
 */
public abstract class BookInfoBaseFragment extends BaseFragment {

    private Uri uri = null;
    private ContentObserverImpl observer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must hold a Book under KEY_DATA; otherwise the cast gives null and getID
        // throws. The book's ID selects the content URI to watch.
        uri = BookStore.Books.getContentUri(((Book)getArguments().getParcelable(BaseFragment.Builder.KEY_DATA)).getID());
        // A main-looper handler makes the callbacks run on the UI thread, where subclasses update
        // their views.
        observer = new ContentObserverImpl(new Handler(Looper.getMainLooper()));
        // Passing true also delivers changes on descendant URIs; the observer filters these out.
        getContext().getContentResolver().registerContentObserver(uri, true, observer);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first fill uses the book from the arguments; provider changes arrive later through
        // the observer.
        onChange((Book)getArguments().getParcelable(BaseFragment.Builder.KEY_DATA));
    }

    public final Uri getUri(){
        return uri;
    }

    @Override
    public void onDestroy() {
        getContext().getContentResolver().unregisterContentObserver(this.observer);
        super.onDestroy();
    }

    /**
     * Action happening when changes on book meta data changed.
     * @param book The book meta data changed.
     */
    protected abstract void onChange(Book book);

    /**
     * Internal class in order to pick changes on book meta data
     */
    class ContentObserverImpl extends ContentObserver{
        public ContentObserverImpl(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri innerUri) {
            super.onChange(selfChange, innerUri);
            // Handles only changes to this exact URI, and only while the fragment is added, so
            // getContext can be used.
            if (getUri().equals(innerUri) && BookInfoBaseFragment.this.isAdded()){
                Cursor cursor = getContext().getContentResolver().query(innerUri, null, null, null, null);
                if (cursor != null){
                    // An empty result leaves the current display as it is.
                    if (!cursor.moveToFirst()){
                        cursor.close();
                        return;
                    }
                    // Builds the Book from the cursor's first row before the cursor is closed.
                    Book book = new Book(cursor);
                    cursor.close();
                    BookInfoBaseFragment.this.onChange(book);
                }
            }
        }
    }
}
