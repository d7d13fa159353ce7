package com.talmetix.biblosReader.inkbook.bookshelf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talmetix.biblosReader.Host;
import com.talmetix.biblosReader.R;
import com.talmetix.biblosReader.books.scanner.BookScannerTest;
import com.talmetix.biblosReader.inkbook.bookshelf.ui.activity.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The bookshelf as a user sees it: the app started on scanned books, its list and its menus. */
final class Bookshelf {
    static MainActivity start(File... books) throws Exception {
        Host.startProviders();
        String[] paths = new String[books.length];
        for (int i = 0; i < books.length; i++) {
            paths[i] = books[i].getPath();
        }
        if (paths.length > 0) {
            BookScannerTest.scan(paths);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The titles the list shows once they are the expected ones, or after 4 s. */
    static List<String> titles(Activity activity, List<String> expected) throws InterruptedException {
        List<String> titles = titles(activity);
        for (int i = 0; i < 200 && !titles.equals(expected); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            titles = titles(activity);
        }
        return titles;
    }

    static List<String> titles(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.foo_item_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    /** Taps the item of the popup menu that shows. */
    static void choose(Activity activity, String title) throws InterruptedException {
        idle();
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        ListView items = find(windows.get(windows.size() - 1), ListView.class);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (items.getAdapter().getItem(i).toString().equals(title)) {
                items.performItemClick(null, i, 0);
            }
        }
        idle();
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
