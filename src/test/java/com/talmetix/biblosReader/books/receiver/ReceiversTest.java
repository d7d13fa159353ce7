package com.talmetix.biblosReader.books.receiver;

import static com.talmetix.biblosReader.TestBooks.column;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.talmetix.android.providers.shared.books.BookStore;
import com.talmetix.biblosReader.Host;
import com.talmetix.biblosReader.TestBooks;
import com.talmetix.biblosReader.books.scanner.BookScannerTest;
import com.talmetix.biblosReader.books.scanner.service.BookScannerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        Host.startProviders();
    }

    private List<String> titlesAfterAWhile(int expected) throws InterruptedException {
        List<String> titles = null;
        for (int i = 0; i < 300 && (titles == null || titles.size() < expected); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            titles = column(app.getContentResolver().query(BookStore.Books.CONTENT_URI, null, null, null, "title"), "title");
        }
        return titles;
    }

    @Test
    public void aCompletedDownloadIsScanned() throws Exception {
        File story = TestBooks.txt(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "story.txt"));
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse("https://books.example.com/story.txt"))
                .setDestinationUri(Uri.fromFile(story));
        long id = downloads.enqueue(request);
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);

        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));

        assertEquals(asList("story"), titlesAfterAWhile(1));
    }

    @Test
    public void aMountedVolumeIsScanned() throws Exception {
        File volume = new File(app.getFilesDir(), "card");
        TestBooks.fb2(new File(volume, "Books/tales.fb2"));

        // Robolectric's manifest receivers filter on actions alone, so a broadcast with data is
        // delivered here as Android would deliver it
        new MediaMountUnmountBrodcastReceiver().onReceive(app, new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(volume)));

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BookScannerService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(BookScannerService.class, started).create().startCommand(0, 1);
        assertEquals(asList("Tales"), titlesAfterAWhile(1));

        // the card taken out: its folder is gone, its books are marked missing and the scan ends
        assertTrue(new File(volume, "Books/tales.fb2").delete() && new File(volume, "Books").delete() && volume.delete());
        new MediaMountUnmountBrodcastReceiver().onReceive(app, new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.fromFile(volume)));
        Robolectric.buildService(BookScannerService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 2);
        int finished = 0;
        for (int i = 0; i < 300 && finished < 2; i++) {
            Thread.sleep(10);
            finished = BookScannerTest.finishedScans();
        }
        assertEquals(2, finished);
        assertEquals(asList("Tales"), column(app.getContentResolver().query(BookStore.Books.CONTENT_URI, null, "exist equalTo ?", new String[]{"0"}, null), "title"));
    }
}
