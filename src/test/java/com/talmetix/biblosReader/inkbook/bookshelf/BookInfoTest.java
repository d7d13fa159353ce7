package com.talmetix.biblosReader.inkbook.bookshelf;

import static com.talmetix.biblosReader.inkbook.bookshelf.Bookshelf.choose;
import static com.talmetix.biblosReader.inkbook.bookshelf.Bookshelf.idle;
import static com.talmetix.biblosReader.inkbook.bookshelf.Bookshelf.titles;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.SubtitleCollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.talmetix.android.providers.shared.books.BookStore;
import com.talmetix.biblosReader.R;
import com.talmetix.biblosReader.TestBooks;
import com.talmetix.biblosReader.inkbook.bookshelf.ui.activity.info.BookInfoActivity;
import com.talmetix.biblosReader.inkbook.bookshelf.ui.activity.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BookInfoTest {
    @Test
    public void showsTheBookOfTheRowAndOpensItToRead() throws Exception {
        File books = new File(Environment.getExternalStorageDirectory(), "Books");
        MainActivity main = Bookshelf.start(TestBooks.epub(new File(books, "nights.epub")));
        assertEquals(asList("Two Nights"), titles(main, asList("Two Nights")));
        ((RecyclerView) main.findViewById(R.id.foo_item_list)).getChildAt(0).findViewById(R.id.book_menu).performClick();
        choose(main, "Information");
        Intent info = shadowOf(main).getNextStartedActivity();
        while (info.getComponent() == null) {
            info = shadowOf(main).getNextStartedActivity();
        }

        BookInfoActivity activity = Robolectric.buildActivity(BookInfoActivity.class, info).setup().get();
        idle();
        SubtitleCollapsingToolbarLayout bar = activity.findViewById(R.id.book_info_toolbar_lay);
        assertEquals("Two Nights", bar.getTitle().toString());
        assertEquals("Ann Author, Bo Writer", bar.getSubtitle().toString());
        assertNotNull(((ImageView) activity.findViewById(R.id.fragment_book_info_cover)).getDrawable());
        TabLayout tabs = activity.findViewById(R.id.book_info_tabs);
        assertEquals("Details", tabs.getTabAt(0).getText().toString());
        assertEquals("2", ((TextView) activity.findViewById(R.id.fragment_details_view_page_count)).getText().toString());
        assertEquals("English", ((TextView) activity.findViewById(R.id.fragment_details_view_language)).getText().toString());
        tabs.getTabAt(1).select();
        idle();
        TextView page = Bookshelf.find(activity.findViewById(R.id.pagingView).findViewById(R.id.container), TextView.class);
        for (int i = 0; i < 50 && (page == null || page.getText().length() == 0); i++) {
            idle();
            page = Bookshelf.find(activity.findViewById(R.id.pagingView).findViewById(R.id.container), TextView.class);
        }
        assertEquals("A short story of two rainy nights.", page.getText().toString());

        activity.findViewById(R.id.fragment_book_info_read).performClick();
        Intent read = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, read.getAction());
        assertEquals(BookStore.Books.CONTENT_URI.getPath(), read.getData().getPath().replaceAll("/\\d+$", ""));
    }
}
