package com.talmetix.biblosReader.books.scanner;

import static com.talmetix.biblosReader.TestBooks.column;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.talmetix.android.adobe.rmsdk.RMSDKAndroidBridge;
import com.talmetix.android.adobe.rmsdk.RMSDKConfiguration;
import com.talmetix.android.providers.shared.books.BookStore;
import com.talmetix.android.providers.shared.books.scanner.BookScannerConnection;
import com.talmetix.biblosReader.Host;
import com.talmetix.biblosReader.TestBooks;
import com.talmetix.biblosReader.books.scanner.service.BookScannerWorker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BookScannerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final File books = new File(Environment.getExternalStorageDirectory(), "Books");

    @Before
    public void startSdk() throws Exception {
        Host.startProviders();
        RMSDKAndroidBridge.setDefaultConfiguration(RMSDKConfiguration.getDefaultConfiguration());
        RMSDKAndroidBridge.initialize(app);
    }

    /** Runs BookScannerWorker on the paths as the app does, until its callback says it is done. */
    public static void scan(String... paths) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        BookScannerWorker.Companion.scanFile(paths, new BookScannerConnection.OnBookScannerConnectionListener() {
            @Override public void onBookScannerConnected() {}
            @Override public void onScanCompleted(String path, Uri uri) { done.countDown(); }
        });
        int finished = finishedScans();
        for (int i = 0; i < 500 && !done.await(10, TimeUnit.MILLISECONDS); i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, done.getCount());
        // the worker tells its callback, then the app, that it is done
        for (int i = 0; i < 500 && finishedScans() == finished; i++) {
            Thread.sleep(10);
        }
    }

    /** The scans that told the app they are done so far. */
    public static int finishedScans() {
        int count = 0;
        // a copy: the scanner's thread may be sending its broadcast meanwhile
        for (Intent intent : new ArrayList<>(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())) {
            if (BookStore.ACTION_BOOK_SCANNER_FINISHED.equals(intent.getAction())) count++;
        }
        return count;
    }

    private List<String> rows(String column, String selection, String... args) {
        Cursor cursor = app.getContentResolver().query(BookStore.Books.CONTENT_URI, null, selection, args, "title");
        return column(cursor, column);
    }

    @Test
    public void scansAFolderThroughThePluginsAndMarksRemovedFilesMissing() throws Exception {
        TestBooks.epub(new File(books, "nights.epub"));
        TestBooks.pdf(new File(books, "pages.pdf"));
        TestBooks.acsm(new File(books, "loan.acsm"), null);
        TestBooks.fb2(new File(books, "tales.fb2"));
        File txt = TestBooks.txt(new File(books, "story.txt"));
        TestBooks.write(new File(books, ".hidden.txt"), "hidden");

        scan(books.getPath());

        assertEquals(asList("A Sample Book", "Tales", "Three (plain) pages", "Two Nights", "story"), rows("title", null));
        assertEquals(asList("Tales"), rows("title", "authors.author equalTo ? language equalTo ?", "Cy Teller", "de"));
        assertEquals(asList("Two Nights"), rows("title", "authors.author equalTo ? number_of_pages equalTo ?", "Bo Writer", "2"));
        assertEquals(asList("A Sample Book"), rows("title", "publisher.publisher equalTo ?", "Sample Press"));
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        assertEquals(asList(BookStore.ACTION_BOOK_SCANNER_STARTED, BookStore.ACTION_BOOK_SCANNER_FINISHED), actions);

        assertTrue(txt.delete());
        // a file that is gone holds no book: its scan still ends
        scan(txt.getPath());
        scan(books.getPath());
        assertEquals(asList("story"), rows("title", "exist equalTo ?", "0"));
        assertEquals(5, rows("title", null).size());

        // a scan asked for before the last one ends, as a finished download asks, leaves it its caller
        final CountDownLatch first = new CountDownLatch(1);
        BookScannerWorker.Companion.scanFile(new String[]{books.getPath()}, new BookScannerConnection.OnBookScannerConnectionListener() {
            @Override public void onBookScannerConnected() {}
            @Override public void onScanCompleted(String path, Uri uri) { first.countDown(); }
        });
        BookScannerWorker.Companion.scanFile(new String[]{books.getPath()}, null);
        for (int i = 0; i < 500 && !first.await(10, TimeUnit.MILLISECONDS); i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, first.getCount());
    }
}
