/*
 * Fills a details view with one book's format, ISBN, language, page count, date added, path and
 * file size. Each field falls back to a shared no-data string when its value is empty or null.
 * getFileSize turns a byte count into a readable size.
 */
package com.talmetix.biblosReader.inkbook.bookshelf.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talmetix.android.providers.shared.books.metadata.Book;
import com.talmetix.android.shared.ui.fragment.BaseFragment;
import com.talmetix.biblosReader.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Locale;

/**
 * Fragment in order to information about the book's details
 */
public class BookDetailsInfoFragment extends BookInfoBaseFragment {

    public static final String TAG = BookDetailsInfoFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_book_info_details, container, false);

    }

    /**
     * Called with the argument book once the view exists, and again with freshly read data on each
     * change; every field is rewritten each time.
     */
    @Override
    protected void onChange(Book book) {
        // The observer can call this while no view exists; in that case nothing is updated.
        if (getView() != null){
            // Shown for any field whose value is empty or null. The language value is treated as a
            // language code and shown by its name in the default locale. The date added is shown
            // as day, short month name, year and time. The name field shows the book's full path.
            // The size comes from the file on disk; a missing file has length 0, so the size shows
            // "0".
            String notAvailable = getString(R.string.bookshelf_information_no_data_available);

             //Format value
            ((TextView)getView().findViewById(R.id.fragment_details_view_format)).setText(TextUtils.isEmpty(book.getFormat()) ? notAvailable : book.getFormat());

            //ISBN value
            ((TextView)getView().findViewById(R.id.fragment_details_view_isbn)).setText(TextUtils.isEmpty(book.getISBN()) ? notAvailable : book.getISBN());

            //Language value
            String language = TextUtils.isEmpty(book.getLanguage()) ? notAvailable : new Locale(book.getLanguage()).getDisplayLanguage();
            ((TextView)getView().findViewById(R.id.fragment_details_view_language)).setText(language);

            //Page count value
            ((TextView)getView().findViewById(R.id.fragment_details_view_page_count)).setText(book.getNumberOfPages() == null ? notAvailable : book.getNumberOfPages() + "");

            //Release date value
            ((TextView)getView().findViewById(R.id.fragment_details_view_release_date)).setText(book.getDateAdded() == null ? notAvailable : DateFormat.format("d MMM yyyy kk:mm:ss", book.getDateAdded().longValue()));

            //File name
            File file = new File(book.getPath());
            ((TextView)getView().findViewById(R.id.fragment_details_view_name)).setText(file.getPath());

            //File size
            ((TextView)getView().findViewById(R.id.fragment_details_view_size)).setText(getFileSize(file.length()));
        }
    }

    /**
     * Picks a 1024-based unit from the base-1024 logarithm of the size, then formats with grouping
     * and at most one decimal, using the default locale's separators. For example, 1536 gives a
     * log ratio of about 1.06, so group 1, and 1536 / 1024 = 1.5 is shown as "1.5 KB"; 500 gives
     * "500 B".
     */
    public static String getFileSize(long size) {
        // Zero or negative sizes return "0" with no unit, which also keeps log10 from being given
        // zero or a negative number.
        if (size <= 0) return "0";
        final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
        int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /*************************************************************************************
     * CLASSES
     *************************************************************************************/
    public static class Builder extends BaseFragment.Builder<BookDetailsInfoFragment>{
        public Builder(Context context) {
            super(context);
        }
    }

}
