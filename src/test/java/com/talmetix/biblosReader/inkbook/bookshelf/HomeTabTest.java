package com.talmetix.biblosReader.inkbook.bookshelf;

import static com.talmetix.biblosReader.TestBooks.column;
import static com.talmetix.biblosReader.inkbook.bookshelf.Bookshelf.find;
import static com.talmetix.biblosReader.inkbook.bookshelf.Bookshelf.idle;
import static com.talmetix.biblosReader.inkbook.bookshelf.Bookshelf.titles;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;

import androidx.appcompat.widget.SearchView;

import com.talmetix.biblosReader.R;
import com.talmetix.biblosReader.TestBooks;
import com.talmetix.biblosReader.books.scanner.BookScannerTest;
import com.talmetix.biblosReader.inkbook.bookshelf.provider.BookshelfRecentSuggestionsProvider;
import com.talmetix.biblosReader.inkbook.bookshelf.ui.activity.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {
    @Test
    public void listsSearchesAndSortsTheBooksInTheBooksFolder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File books = new File(Environment.getExternalStorageDirectory(), "Books");
        MainActivity activity = Bookshelf.start(TestBooks.epub(new File(books, "nights.epub")),
                TestBooks.fb2(new File(books, "tales.fb2")), TestBooks.txt(new File(books, "story.txt")),
                TestBooks.txt(new File(app.getFilesDir(), "tales-elsewhere.txt")));
        assertEquals(asList("Tales", "Two Nights", "story"), titles(activity, asList("Tales", "Two Nights", "story")));

        activity.findViewById(R.id.action_search).performClick();
        idle();
        SearchView search = find(activity.getWindow().getDecorView(), SearchView.class);
        search.setQuery("tales", false);
        assertEquals(asList("Tales"), titles(activity, asList("Tales")));
        assertEquals("tales", column(app.getContentResolver().query(
                Uri.parse("content://" + BookshelfRecentSuggestionsProvider.AUTHORITY + "/suggestions"),
                new String[]{"display1"}, null, null, null), "display1").get(0));
        search.setQuery("2", false);
        idle();
        assertTrue(titles(activity).contains("Two Nights"));
        search.setQuery("", false);

        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("books_list_sort", "recent").apply();
        TestBooks.txt(new File(books, "another.txt"));
        BookScannerTest.scan(books.getPath());
        for (int i = 0; i < 100 && !titles(activity).contains("another"); i++) {
            idle();
        }
        assertEquals("another", titles(activity).get(0));
    }
}
