package org.geometerplus.android.fbreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.talmetix.android.adobe.rmsdk.RMSDKAndroidBridge;
import com.talmetix.android.adobe.rmsdk.RMSDKConfiguration;
import com.talmetix.android.inkbook.bookshelf.shared.BookOpenHelper;
import com.talmetix.android.inkbook.bookshelf.shared.BookStoreHelper;
import com.talmetix.biblosReader.Host;
import com.talmetix.biblosReader.R;
import com.talmetix.biblosReader.TestBooks;
import com.talmetix.biblosReader.books.scanner.BookScannerTest;
import com.talmetix.biblosReader.inkbook.reader.model.Highlight;
import com.talmetix.biblosReader.inkbook.reader.plugin.DocumentFragment;

import org.geometerplus.zlibrary2.ui.android.view.ZLAndroidView;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FBReaderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final File books = new File(Environment.getExternalStorageDirectory(), "Books");

    @Before
    public void startSdk() throws Exception {
        Host.startProviders();
        RMSDKAndroidBridge.setDefaultConfiguration(RMSDKConfiguration.getDefaultConfiguration());
        RMSDKAndroidBridge.initialize(app);
    }

    /** The bookshelf's open: the book is scanned into the list, then opened by BookOpenHelper. */
    private FBReader open(File file) throws Exception {
        BookScannerTest.scan(file.getPath());
        new BookOpenHelper(app).open(BookStoreHelper.getBook(app.getContentResolver(), file.getPath()));
        return openBars(start(shadowOf(app).getNextStartedActivity()));
    }

    /** Starts the reader and lets it open its book. */
    static FBReader start(Intent intent) throws Exception {
        FBReader reader = Robolectric.buildActivity(FBReader.class, intent).setup().get();
        for (int i = 0; i < 500 && (reader.getDocumentFragment() == null || !reader.getDocumentFragment().isDocumentOpened()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Host.drawFrame(reader);
        return reader;
    }

    /** The reader opens with its bars closed: a tap in the middle third of the page, below the test books' text, opens them. */
    static FBReader openBars(FBReader reader) throws InterruptedException {
        View page = reader.getDocumentFragment().getContainer();
        gesture(page, 0, page.getWidth() / 2f, page.getHeight() * 0.9f, page.getWidth() / 2f, page.getHeight() * 0.9f);
        Host.drawFrame(reader);
        return reader;
    }

    static String footer(FBReader reader) {
        return ((TextView) reader.findViewById(R.id.actionbar_footer_page_number)).getText().toString();
    }

    @Test
    public void opensAnEpubOnItsFirstPage() throws Exception {
        FBReader reader = open(TestBooks.epub(new File(books, "nights.epub")));
        assertEquals("1/2", footer(reader));
        assertEquals(0, reader.getDocumentFragment().getContainer().getView().getCurrentLocation().getPage(), 0);
    }

    /** A finger's gesture on the view: down at the first point, moves through the others, up at the last. */
    static void gesture(View view, long holdMillis, float... xy) throws InterruptedException {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
        // a finger held down is held in real time too, in which a long press's selection thread starts
        Thread.sleep(holdMillis / 4);
        for (int i = 2; i < xy.length; i += 2) {
            long time = SystemClock.uptimeMillis() + 20;
            SystemClock.setCurrentTimeMillis(time);
            view.dispatchTouchEvent(MotionEvent.obtain(down, time, i + 2 < xy.length ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, xy[i], xy[i + 1], 0));
        }
        // a single tap is known once no second tap can follow
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    static void key(View view, int keyCode) {
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    @Test
    public void opensWithItsBarsClosedTurnsPagesByTapZonesSwipesAndKeysAndTheMiddleTapTogglesTheBars() throws Exception {
        File pdf = TestBooks.pdf(new File(books, "pages.pdf"));
        BookScannerTest.scan(pdf.getPath());
        new BookOpenHelper(app).open(pdf.getPath());
        FBReader reader = start(shadowOf(app).getNextStartedActivity());
        View page = reader.getDocumentFragment().getContainer();
        int width = page.getWidth(), y = page.getHeight() / 2;
        assertEquals(View.GONE, reader.findViewById(R.id.fbreader_header).getVisibility());
        assertEquals(View.GONE, reader.findViewById(R.id.fbreader_footer).getVisibility());
        openBars(reader);
        assertEquals(View.VISIBLE, reader.findViewById(R.id.fbreader_header).getVisibility());
        assertEquals("1/3", footer(reader));

        gesture(page, 0, width - 10, y, width - 10, y);
        Host.drawFrame(reader);
        assertEquals("2/3", footer(reader));
        gesture(page, 0, width - 20, y, width / 2f, y, 20, y);
        Host.drawFrame(reader);
        assertEquals("3/3", footer(reader));
        gesture(page, 0, 10, y, 10, y);
        Host.drawFrame(reader);
        assertEquals("2/3", footer(reader));
        gesture(page, 0, 20, y, width / 2f, y, width - 20, y);
        Host.drawFrame(reader);
        assertEquals("1/3", footer(reader));
        key(page, KeyEvent.KEYCODE_PAGE_DOWN);
        Host.drawFrame(reader);
        assertEquals("2/3", footer(reader));
        key(page, KeyEvent.KEYCODE_VOLUME_UP);
        Host.drawFrame(reader);
        assertEquals("1/3", footer(reader));

        gesture(page, 0, width / 2f, y, width / 2f, y);
        assertEquals(View.GONE, reader.findViewById(R.id.fbreader_footer).getVisibility());
        key(page, KeyEvent.KEYCODE_PAGE_DOWN);
        Host.drawFrame(reader);
        gesture(page, 0, width / 2f, y, width / 2f, y);
        assertEquals(View.VISIBLE, reader.findViewById(R.id.fbreader_footer).getVisibility());
        assertEquals("2/3", footer(reader));
    }

    @Test
    public void goesToTheEndTheBeginningATocItemAndAPageChosenInTheFooter() throws Exception {
        FBReader reader = open(TestBooks.epub(new File(books, "nights.epub")));
        DocumentFragment document = reader.getDocumentFragment();
        document.getContainer().getView().goToLocation(document.getEnd());
        Host.drawFrame(reader);
        assertEquals("2/2", footer(reader));
        document.getContainer().getView().goToLocation(document.getBeginning());
        Host.drawFrame(reader);
        assertEquals("1/2", footer(reader));
        reader.onItemClick(document.getTocRoot().getChild(1));
        Host.drawFrame(reader);
        assertEquals("2/2", footer(reader));

        reader.findViewById(R.id.actionbar_footer_page_number).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the keypad of the page number dialog
        View keypad = reader.getSupportFragmentManager().findFragmentById(R.id.fbreader_footer).getChildFragmentManager()
                .getFragments().get(0).getView();
        keypad.findViewById(R.id.button_delete).performClick();
        keypad.findViewWithTag("1").performClick();
        keypad.findViewById(R.id.button_ok).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Host.drawFrame(reader);
        assertEquals("1/2", footer(reader));
    }

    @Test
    public void aLongPressSelectsAWordForTheHostAndALinkTurnsThePage() throws Exception {
        final FBReader reader = open(TestBooks.epub(new File(books, "nights.epub")));
        DocumentFragment document = reader.getDocumentFragment();
        ZLAndroidView view = document.getContainer().getView();
        final List<Highlight> heard = new ArrayList<>();
        // what the view tells its host is passed on to the reader
        view.setOnZLAndroidViewListener((ZLAndroidView.OnZLAndroidViewListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ZLAndroidView.OnZLAndroidViewListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onHighlightActive")) heard.add((Highlight) args[0]);
                    return method.invoke(reader, args);
                }));
        // "It was a dark night.": the stand-in lays a page's text down its height, so "dark" is at 11/20 of it
        int x = view.getContext().getMarginLeft() + 20, y = view.getContext().getMarginTop() + view.getContext().getHeight() * 11 / 20;
        gesture(document.getContainer(), 1000, x, y, x, y);
        assertEquals(1, heard.size());
        assertEquals(Highlight.HighlightType.SELECTION, heard.get(0).getType());
        assertEquals("dark", document.getText(heard.get(0).getStart(), heard.get(0).getEnd()));
        // the host took the selection: the view no longer keeps it
        assertNull(view.getHighlight(heard.get(0).getIndex()));
        assertTrue(view.isPreparePageEnabled());

        // page 2 is a link back to page 1
        key(document.getContainer(), KeyEvent.KEYCODE_PAGE_DOWN);
        Host.drawFrame(reader);
        assertEquals("2/2", footer(reader));
        gesture(document.getContainer(), 0, x, y, x, y);
        Host.drawFrame(reader);
        assertEquals("1/2", footer(reader));
    }

    @Test
    public void aFileThatIsGoneIsToldAndTheReaderCloses() throws Exception {
        new BookOpenHelper(app).open(new File(books, "gone.epub").getPath());
        FBReader reader = Robolectric.buildActivity(FBReader.class, shadowOf(app).getNextStartedActivity()).setup().get();
        for (int i = 0; i < 500 && !reader.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(reader.isFinishing());
        assertEquals(app.getString(R.string.biblos_no_books_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPasswordProtectedPdfAsksForItsPassword() throws Exception {
        File pdf = TestBooks.protectedPdf(new File(books, "locked.pdf"));
        new BookOpenHelper(app).open(pdf.getPath());
        FBReader reader = start(shadowOf(app).getNextStartedActivity());
        for (String password : new String[]{"wrong", "secret"}) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(android.R.id.edit)).setText(password);
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(password.equals("secret"), reader.getDocumentFragment().isDocumentOpened());
        }
        openBars(reader);
        assertEquals("1/1", footer(reader));
    }
}
