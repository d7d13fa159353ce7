package org.geometerplus.android.fbreader;

import static com.talmetix.biblosReader.TestBooks.column;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.google.android.material.tabs.TabLayout;
import com.talmetix.android.adobe.rmsdk.RMSDKAndroidBridge;
import com.talmetix.android.adobe.rmsdk.RMSDKConfiguration;
import com.talmetix.android.inkbook.bookshelf.shared.BookOpenHelper;
import com.talmetix.android.inkbook.bookshelf.shared.BookStoreHelper;
import com.talmetix.biblosReader.Host;
import com.talmetix.biblosReader.R;
import com.talmetix.biblosReader.TestBooks;
import com.talmetix.biblosReader.books.scanner.BookScannerTest;
import com.talmetix.biblosReader.inkbook.reader.content.BookOptionsOpenHelper;
import com.talmetix.biblosReader.inkbook.reader.content.BookSearchRecentSuggestionsProvider;
import com.talmetix.biblosReader.inkbook.reader.ui.fragment.dialog.BookSearchResultDialogFragment;
import com.talmetix.dictsdk.DictSDK;

import org.geometerplus.zlibrary2.ui.android.view.ZLAndroidView;
import org.geometerplus.zlibrary2.ui.android.view.ZLAndroidWidget;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The reader's dialogs as a user reaches them: the header's buttons, the footer, the popup menu on a selection. */
@RunWith(RobolectricTestRunner.class)
public class ReaderDialogsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final File books = new File(Environment.getExternalStorageDirectory(), "Books");
    private final List<ActivityController<FBReader>> readers = new ArrayList<>();

    @Before
    public void startSdk() throws Exception {
        Host.startProviders();
        RMSDKAndroidBridge.setDefaultConfiguration(RMSDKConfiguration.getDefaultConfiguration());
        RMSDKAndroidBridge.initialize(app);
    }

    /** A reader left open keeps its book's options registered for the whole process. */
    @After
    public void closeReaders() {
        for (ActivityController<FBReader> reader : readers) {
            reader.pause().stop().destroy();
        }
    }

    /** The bookshelf's open: the book is scanned into the list, then opened by BookOpenHelper. */
    private FBReader open(File file) throws Exception {
        BookScannerTest.scan(file.getPath());
        new BookOpenHelper(app).open(BookStoreHelper.getBook(app.getContentResolver(), file.getPath()));
        readers.add(Robolectric.buildActivity(FBReader.class, shadowOf(app).getNextStartedActivity()).setup());
        FBReader reader = readers.get(readers.size() - 1).get();
        for (int i = 0; i < 500 && (reader.getDocumentFragment() == null || !reader.getDocumentFragment().isDocumentOpened()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Host.drawFrame(reader);
        return FBReaderTest.openBars(reader);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static String footer(FBReader reader) {
        Host.drawFrame(reader);
        return ((TextView) reader.findViewById(R.id.actionbar_footer_page_number)).getText().toString();
    }

    /** The window on top: the dialog that shows. */
    private static View top(FBReader reader) {
        idle();
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(reader.getWindowManager())).getViews();
        return windows.get(windows.size() - 1);
    }

    private static <T extends View> List<T> all(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) found.add(type.cast(view));
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all(((ViewGroup) view).getChildAt(i), type, found);
        }
        return found;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        return all(view, type, new ArrayList<>()).get(0);
    }

    /** A finger down and up on the middle of the view, or at x, y of it. */
    private static void tap(View view, float... xy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + (xy.length > 0 ? xy[0] : view.getWidth() / 2f), y = at[1] + (xy.length > 0 ? xy[1] : view.getHeight() / 2f);
        long time = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** The texts of the view of that id in each row the list shows. */
    private static List<String> rows(ListView list, int id) {
        idle();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** A long press on "dark", the page's fourth word, which the reader answers with its popup menu. */
    private static void selectDark(FBReader reader) throws InterruptedException {
        View page = reader.getDocumentFragment().getContainer();
        ZLAndroidView view = reader.getDocumentFragment().getContainer().getView();
        float x = view.getContext().getMarginLeft() + 20, y = view.getContext().getMarginTop() + view.getContext().getHeight() * 11 / 20f;
        long down = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Thread.sleep(250);
        page.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static void choose(FBReader reader, String item) {
        ListView menu = find(top(reader), ListView.class);
        tap(menu.getChildAt(rows(menu, android.R.id.text1).indexOf(item)));
    }

    /** The contents dialog from the header, on its contents' or its notes' tab. */
    private static ListView contents(FBReader reader, int tab) {
        reader.findViewById(R.id.reader_contents).performClick();
        View dialog = top(reader);
        find(dialog, TabLayout.class).getTabAt(tab).view.performClick();
        return find(dialog, ListView.class);
    }

    @Test
    public void theContentsListTheTocAndTheBookmarksFilterAndGoToTheRowChosen() throws Exception {
        FBReader reader = open(TestBooks.epub(new File(books, "nights.epub")));
        ListView list = contents(reader, 0);
        assertEquals(asList("One", "Two"), rows(list, R.id.toc_list_adapter_item_text));
        tap(list.getChildAt(1));
        assertEquals("2/2", footer(reader));

        reader.findViewById(R.id.reader_bookmark_add).performClick();
        list = contents(reader, 0);
        find(top(reader), SearchView.class).setQuery("on", false);
        for (int i = 0; i < 100 && list.getAdapter().getCount() > 1; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(asList("One"), rows(list, R.id.toc_list_adapter_item_text));
        tap(list.getChildAt(0));
        assertEquals("1/2", footer(reader));

        list = contents(reader, 1);
        assertEquals(asList("It rained & rained."), rows(list, R.id.entry_list_adapter_item_text));
        tap(list.getChildAt(0), 5, 5);
        assertEquals("2/2", footer(reader));
    }

    @Test
    public void aNoteIsWrittenEditedAndDeletedThroughTheNoteDialogAndASelectionCopied() throws Exception {
        FBReader reader = open(TestBooks.epub(new File(books, "nights.epub")));
        selectDark(reader);
        choose(reader, "Copy");
        assertEquals("dark", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());

        selectDark(reader);
        choose(reader, "Note");
        View note = top(reader);
        ((EditText) note.findViewById(R.id.note_dialog_content_edit_text)).setText("Remember");
        note.findViewById(R.id.note_dialog_content_button_save).performClick();
        ListView list = contents(reader, 1);
        assertEquals(asList("dark"), rows(list, R.id.entry_list_adapter_item_text));
        assertEquals(asList("Remember"), rows(list, R.id.entry_list_adapter_item_additional_text));

        list.getChildAt(0).findViewById(R.id.entry_list_adapter_item_edit).performClick();
        note = top(reader);
        EditText text = note.findViewById(R.id.note_dialog_content_edit_text);
        assertEquals("Remember", text.getText().toString());
        text.setText("Forget");
        note.findViewById(R.id.note_dialog_content_button_save).performClick();
        assertEquals(asList("Forget"), rows(list, R.id.entry_list_adapter_item_additional_text));

        // the note dialog's delete empties the note: what is saved is the highlight alone
        list.getChildAt(0).findViewById(R.id.entry_list_adapter_item_edit).performClick();
        note = top(reader);
        note.findViewById(R.id.note_dialog_content_button_delete).performClick();
        note.findViewById(R.id.note_dialog_content_button_save).performClick();
        idle();
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.entry_list_adapter_item_edit).getVisibility());
        list.getChildAt(0).findViewById(R.id.entry_list_adapter_item_delete).performClick();
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void theAnnotationsFileIsReadWhenTheBookOpensAndWrittenWhenAnEntryIsSavedOrDeleted() throws Exception {
        File annotations = new File(Environment.getExternalStorageDirectory(), "Digital Editions/Annotations/Books/nights.epub.annot");
        String entry = "<annotation xmlns=\"\"><dc:identifier>urn:uuid:%s</dc:identifier><dc:date>2024-05-02T08:00:00.000Z</dc:date>"
                + "<target><fragment start=\"%s\" end=\"%s\"><text>%s</text></fragment></target><content><dc:date /><text>%s</text></content></annotation>";
        TestBooks.write(annotations, "<annotationSet xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns=\"http://ns.adobe.com/digitaleditions/annotations\">"
                + String.format(entry, "b1", "1.0", "1.0", "It rained", "")
                + String.format(entry, "n1", "0.3", "0.5", "a dark", "Remember the night") + "</annotationSet>");
        FBReader reader = open(TestBooks.epub(new File(books, "nights.epub")));
        ListView list = contents(reader, 1);
        assertEquals(asList("It rained", "a dark"), rows(list, R.id.entry_list_adapter_item_text));
        assertEquals("Remember the night", rows(list, R.id.entry_list_adapter_item_additional_text).get(1));

        list.getChildAt(0).findViewById(R.id.entry_list_adapter_item_delete).performClick();
        String written = new String(Files.readAllBytes(annotations.toPath()), StandardCharsets.UTF_8);
        assertFalse(written.contains("urn:uuid:b1"));
        assertTrue(written.contains("Remember the night"));

        tap(list.getChildAt(0), 5, 5);
        assertEquals("1/2", footer(reader));
        reader.findViewById(R.id.reader_bookmark_add).performClick();
        written = new String(Files.readAllBytes(annotations.toPath()), StandardCharsets.UTF_8);
        assertTrue(written.contains("start=\"0.0\" end=\"0.0\""));

        // the notes tab's search looks in the entries' notes too; an entry deleted there stays out of the file
        list = contents(reader, 1);
        find(top(reader), SearchView.class).setQuery("remember", false);
        assertEquals(asList("a dark"), rows(list, R.id.entry_list_adapter_item_text));
        list.getChildAt(0).findViewById(R.id.entry_list_adapter_item_delete).performClick();
        reader.findViewById(R.id.reader_bookmark_add).performClick();
        assertFalse(new String(Files.readAllBytes(annotations.toPath()), StandardCharsets.UTF_8).contains("urn:uuid:n1"));
    }

    @Test
    public void aWordSearchedFromTheHeaderListsItsHitsGoesToTheFirstAndPreviousAndNextGoToThem() throws Exception {
        FBReader reader = open(TestBooks.epub(new File(books, "nights.epub")));
        FBReaderTest.key(reader.getDocumentFragment().getContainer(), KeyEvent.KEYCODE_PAGE_DOWN);
        assertEquals("2/2", footer(reader));
        find(reader.findViewById(R.id.fbreader_header), SearchView.class).setQuery("it", true);
        // what Android sends the searchable activity for the query submitted
        readers.get(0).newIntent(new Intent(Intent.ACTION_SEARCH));
        View results = top(reader);
        TextView number = results.findViewById(R.id.search_number);
        for (int i = 0; i < 100 && !number.getText().toString().equals("1 / 2"); i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals("1 / 2", number.getText().toString());
        assertEquals("1/2", footer(reader));
        results.findViewById(R.id.next_result_btn).performClick();
        assertEquals("2/2", footer(reader));
        results.findViewById(R.id.prev_result_btn).performClick();
        assertEquals("1/2", footer(reader));

        results.findViewById(R.id.all_results).performClick();
        ListView list = find(top(reader), ListView.class);
        // each hit with the text around it
        assertEquals(asList("It was a dark night.\nIt rained & rained.", "It was a dark night.\nIt rained & rained."), rows(list, R.id.textView));
        tap(list.getChildAt(1));
        assertEquals("2/2", footer(reader));
        assertEquals("2 / 2", ((TextView) top(reader).findViewById(R.id.search_number)).getText().toString());
        // back closes the results bar, the reader stays on the hit
        top(reader).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top(reader).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertEquals(0, reader.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof BookSearchResultDialogFragment).count());
        assertEquals("2/2", footer(reader));

        assertEquals(asList("it"), column(app.getContentResolver().query(Uri.parse("content://" + BookSearchRecentSuggestionsProvider.AUTHORITY
                + "/suggestions"), new String[]{"display1"}, null, null, null), "display1"));
    }

    /** A finger's tap on the seek bar at that fraction of its track. */
    private static int seek(View dialog, String tag, float fraction) {
        SeekBar bar = dialog.findViewWithTag(tag);
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long time = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        return bar.getProgress();
    }

    /** The option group's button at that index. */
    private static RadioButton option(View dialog, String tag, int index) {
        return all(dialog.findViewWithTag(tag), RadioButton.class, new ArrayList<>()).get(index);
    }

    /** The book's value of the option in reader.db. */
    private String options(File book, String option) {
        try (BookOptionsOpenHelper db = new BookOptionsOpenHelper(app)) {
            return column(db.query(new String[]{option}, "book_id=?",
                    new String[]{"" + BookStoreHelper.getBook(app.getContentResolver(), book.getPath()).getID()}, null), option).toString();
        }
    }

    @Test
    public void displaySettingsChangeTheOpenDocumentAndAreKeptPerBook() throws Exception {
        File epub = TestBooks.epub(new File(books, "nights.epub"));
        FBReader reader = open(epub);
        reader.findViewById(R.id.reader_display_settings).performClick();
        View dialog = top(reader);
        int fontSize = seek(dialog, "font_size", 0.5f);
        option(dialog, "font_face", 1).performClick();
        // the preview shows the chosen face, a font of the app's assets
        assertNotEquals(Typeface.DEFAULT, ((TextView) dialog.findViewWithTag("font_test_view")).getTypeface());
        option(dialog, "interlines", 2).performClick();
        find(dialog, TabLayout.class).getTabAt(1).view.performClick();
        int margins = seek(dialog, "margins", 0.2f);
        option(dialog, "contrast", 1).performClick();
        option(dialog, "screen_orientation", 1).performClick();
        // the page redrawn: its margins, a landscape page
        ZLAndroidWidget page = reader.getDocumentFragment().getContainer();
        assertEquals((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, margins, app.getResources().getDisplayMetrics()), page.getPaddingLeft());
        assertTrue(page.getView().getContext().getWidth() > page.getView().getContext().getHeight());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, reader.getRequestedOrientation());
        // which Android follows, turning the screen
        Configuration landscape = new Configuration(app.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        readers.get(0).configurationChange(landscape);
        assertTrue(readers.get(0).get().getDocumentFragment().getContainer().getView().getContext().getWidth() > page.getView().getContext().getHeight());
        assertEquals("[" + fontSize + "]", options(epub, "font_size"));
        assertEquals("[fonts/Serif-Regular.ttf]", options(epub, "font_face"));
        assertEquals("[3]", options(epub, "interlines"));
        assertEquals("[defaultDark]", options(epub, "contrast"));

        // another book open meanwhile has options of its own
        File pdf = TestBooks.pdf(new File(books, "pages.pdf"));
        FBReader pdfReader = open(pdf);
        pdfReader.findViewById(R.id.reader_display_settings).performClick();
        dialog = top(pdfReader);
        option(dialog, "paging_mode", 1).performClick();
        assertTrue(pdfReader.getDocumentFragment().getContainer().getView().isFontSizeChangeSupported());
        assertEquals("[2]", options(pdf, "paging_mode"));
        assertEquals("[defaultLight]", options(pdf, "contrast"));

        closeReaders();
        readers.clear();
        reader = open(epub);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, reader.getRequestedOrientation());
        reader.findViewById(R.id.reader_display_settings).performClick();
        dialog = top(reader);
        assertEquals(fontSize, ((SeekBar) dialog.findViewWithTag("font_size")).getProgress());
        assertTrue(option(dialog, "contrast", 1).isChecked());
    }

    @Test
    public void theFootersPageDialogGoesToThePageTyped() throws Exception {
        FBReader reader = open(TestBooks.pdf(new File(books, "pages.pdf")));
        reader.findViewById(R.id.actionbar_footer_page_number).performClick();
        View keypad = top(reader);
        TextView page = keypad.findViewById(R.id.current_page);
        assertEquals("1", page.getText().toString());
        // an emptied entry is the page the dialog opened on
        keypad.findViewById(R.id.button_delete).performClick();
        keypad.findViewById(R.id.button_ok).performClick();
        assertEquals("1/3", footer(reader));

        reader.findViewById(R.id.actionbar_footer_page_number).performClick();
        keypad = top(reader);
        page = keypad.findViewById(R.id.current_page);
        keypad.findViewById(R.id.button_delete).performClick();
        keypad.findViewWithTag("3").performClick();
        // no page 31
        keypad.findViewWithTag("1").performClick();
        assertEquals("3", page.getText().toString());
        keypad.findViewById(R.id.button_ok).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("3/3", footer(reader));
    }

    @Test
    public void aSelectedWordIsLookedUpInTheDictionaryApp() throws Exception {
        FBReader reader = open(TestBooks.epub(new File(books, "nights.epub")));
        selectDark(reader);
        choose(reader, "Dictionary");
        assertTrue(ShadowLog.getLogsForTag("DictSDK").stream().anyMatch(log -> log.msg.equals("No dictionary application installed")));

        PackageInfo dictionary = new PackageInfo();
        dictionary.packageName = "com.talmetix.inkbook.inbookdictionary";
        shadowOf(app.getPackageManager()).installPackage(dictionary);
        // the app's start looks for the dictionary app
        DictSDK.init(app, true);
        selectDark(reader);
        choose(reader, "Dictionary");
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("com.talmetix.dict_search", sent.get(sent.size() - 1).getAction());
        assertEquals("dark", sent.get(sent.size() - 1).getStringExtra("query"));
        app.sendBroadcast(new Intent("com.talmetix.dict_result").putExtra("response", "ok").putExtra("search_lang", "en")
                .putExtra("primaryLangs", new String[]{"en"}).putExtra("secondaryLangs", new String[]{"de"})
                .putExtra("secondaryTranslations", new String[]{"dunkel"}));
        idle();
        assertEquals("dunkel", ((TextView) reader.findViewById(com.talmetix.dictsdk.R.id.widget_content)).getText().toString());
    }
}
