package com.talmetix.biblosReader.inkbook.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.talmetix.biblosReader.Host;
import com.talmetix.biblosReader.R;
import com.talmetix.biblosReader.inkbook.bookshelf.ui.activity.main.MainActivity;
import com.talmetix.biblosReader.inkbook.bookshelf.ui.activity.main.fragments.BooksListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import io.flutter.embedding.engine.FlutterEngineCache;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void theApplicationStartsItsEnginesAndTheHomeTabShows() throws Exception {
        MainActivity activity = Bookshelf.start();
        String[][] engines = {{"flutter_library_engine", "books_library"}, {"flutter_opds_home_engine", "opds_home"},
                {"flutter_opds_bookstore_engine", "opds_bookstore"}, {"flutter_opds_library_engine", "opds_library"}};
        for (String[] engine : engines) {
            assertEquals(engine[1], FlutterEngineCache.getInstance().get(engine[0]).getNavigationChannel().getInitialRoute());
        }
        BottomNavigationView bar = activity.findViewById(R.id.navigation_bar);
        assertEquals(R.id.navigation_home, bar.getSelectedItemId());
        assertEquals(5, bar.getMenu().size());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof BooksListFragment);
    }

    @Test
    public void theShownTabOutlivesARotation() throws Exception {
        Host.startProviders();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Bookshelf.idle();
        controller.recreate();
        Bookshelf.idle();
        assertTrue(controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof BooksListFragment);
    }
}
