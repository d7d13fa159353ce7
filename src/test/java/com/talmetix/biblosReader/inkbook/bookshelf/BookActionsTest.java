package com.talmetix.biblosReader.inkbook.bookshelf;

import static com.talmetix.biblosReader.TestBooks.column;
import static com.talmetix.biblosReader.inkbook.bookshelf.Bookshelf.choose;
import static com.talmetix.biblosReader.inkbook.bookshelf.Bookshelf.idle;
import static com.talmetix.biblosReader.inkbook.bookshelf.Bookshelf.titles;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.talmetix.android.providers.shared.books.BookStore;
import com.talmetix.biblosReader.R;
import com.talmetix.biblosReader.TestBooks;
import com.talmetix.biblosReader.inkbook.bookshelf.ui.activity.info.BookInfoActivity;
import com.talmetix.biblosReader.inkbook.bookshelf.ui.activity.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BookActionsTest {
    @Test
    public void favouriteInfoAndDeleteActOnTheBookOfTheRow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File books = new File(Environment.getExternalStorageDirectory(), "Books");
        MainActivity activity = Bookshelf.start(TestBooks.epub(new File(books, "nights.epub")), TestBooks.fb2(new File(books, "tales.fb2")));
        assertEquals(asList("Tales", "Two Nights"), titles(activity, asList("Tales", "Two Nights")));
        View tales = ((RecyclerView) activity.findViewById(R.id.foo_item_list)).getChildAt(0);

        tales.findViewById(R.id.favorite).performClick();
        assertEquals(asList("[\"favorite\"]"), column(app.getContentResolver().query(BookStore.Books.CONTENT_URI,
                null, "title equalTo ?", new String[]{"Tales"}, null), "tags"));

        tales.findViewById(R.id.book_menu).performClick();
        choose(activity, "Information");
        Intent info = shadowOf(activity).getNextStartedActivity();
        while (info.getComponent() == null) {
            info = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(BookInfoActivity.class.getName(), info.getComponent().getClassName());

        tales.findViewById(R.id.book_menu).performClick();
        choose(activity, "Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(new File(books, "tales.fb2").exists());
        assertEquals(asList("Two Nights"), titles(activity, asList("Two Nights")));
    }
}
