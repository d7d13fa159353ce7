package org.geometerplus.android.fbreader;

import static org.geometerplus.android.fbreader.FBReaderTest.footer;
import static org.geometerplus.android.fbreader.FBReaderTest.gesture;
import static org.geometerplus.android.fbreader.FBReaderTest.key;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import com.talmetix.android.inkbook.bookshelf.shared.BookOpenHelper;
import com.talmetix.android.inkbook.bookshelf.shared.BookStoreHelper;
import com.talmetix.biblosReader.Host;
import com.talmetix.biblosReader.TestBooks;
import com.talmetix.biblosReader.books.scanner.BookScannerTest;
import com.talmetix.biblosReader.inkbook.reader.model.Highlight;
import com.talmetix.biblosReader.inkbook.reader.model.OnSearchResultListener;
import com.talmetix.biblosReader.inkbook.reader.model.SearchResult;
import com.talmetix.biblosReader.inkbook.reader.plugin.DocumentFragment;
import com.talmetix.biblosReader.inkbook.reader.ui.adapter.TOCItemAdapter;

import org.geometerplus.fbreader.fbreader.SimpleHighlighting;
import org.geometerplus.zlibrary2.ui.android.view.ZLAndroidView;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Books of other formats than EPUB and PDF, in the reader through the text engine. */
@RunWith(RobolectricTestRunner.class)
public class TextReaderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final File books = new File(Environment.getExternalStorageDirectory(), "Books");

    @Before
    public void startProviders() throws Exception {
        Host.startProviders();
    }

    /** The bookshelf's open: the book is scanned into the list, then opened by BookOpenHelper. */
    private FBReader open(File file) throws Exception {
        BookScannerTest.scan(file.getPath());
        new BookOpenHelper(app).open(BookStoreHelper.getBook(app.getContentResolver(), file.getPath()));
        return FBReaderTest.openBars(FBReaderTest.start(shadowOf(app).getNextStartedActivity()));
    }

    /** The text of the page shown. */
    private static String page(DocumentFragment document) {
        ZLAndroidView view = document.getContainer().getView();
        return document.getText(view.getViewStart(), view.getViewEnd());
    }

    @Test
    public void aTxtOpensOnItsFirstPageAndTurnsForwardAndBack() throws Exception {
        FBReader reader = open(TestBooks.txt(new File(books, "story.txt"), 120));
        DocumentFragment document = reader.getDocumentFragment();
        View page = document.getContainer();
        int width = page.getWidth(), y = page.getHeight() / 2;
        String count = footer(reader).substring(footer(reader).indexOf('/'));
        assertEquals("1" + count, footer(reader));
        assertTrue(count, Integer.parseInt(count.substring(1)) > 3);
        String first = page(document);
        assertTrue(first.startsWith("A plain story.\nIt goes on.\n"));

        gesture(page, 0, width - 10, y, width - 10, y);
        Host.drawFrame(reader);
        assertEquals("2" + count, footer(reader));
        String second = page(document);
        assertTrue(second.startsWith("It goes on."));
        key(page, KeyEvent.KEYCODE_PAGE_DOWN);
        Host.drawFrame(reader);
        assertEquals("3" + count, footer(reader));
        gesture(page, 0, 20, y, width / 2f, y, width - 20, y);
        Host.drawFrame(reader);
        assertEquals("2" + count, footer(reader));
        assertEquals(second, page(document));
        key(page, KeyEvent.KEYCODE_VOLUME_UP);
        Host.drawFrame(reader);
        assertEquals("1" + count, footer(reader));
        assertEquals(first, page(document));
    }

    @Test
    public void theContentsListTheFb2SectionsAndGoToTheOneChosen() throws Exception {
        FBReader reader = open(TestBooks.fb2(new File(books, "tales.fb2"), 60));
        DocumentFragment document = reader.getDocumentFragment();
        assertTrue(page(document).startsWith("First tale\nThe sea was calm."));

        TOCItemAdapter contents = new TOCItemAdapter(reader, document.getTocRoot());
        assertEquals(2, contents.getCount());
        assertEquals("First tale", contents.getItem(0).getTitle());
        assertEquals("Second tale", contents.getItem(1).getTitle());
        reader.onItemClick(contents.getItem(1));
        Host.drawFrame(reader);
        assertTrue(page(document), page(document).contains("lighthouse.\nSecond tale\nThe sea was calm."));
        assertTrue(footer(reader), !footer(reader).startsWith("1/"));
    }

    @Test
    public void aSearchFindsAWordAndGoesToIt() throws Exception {
        FBReader reader = open(TestBooks.txt(new File(books, "story.txt"), 120));
        DocumentFragment document = reader.getDocumentFragment();
        final List<SearchResult> results = new ArrayList<>();
        document.startSearch(document.getBeginning(), document.getEnd(), "Lantern", new OnSearchResultListener() {
            @Override
            public void onSearchStart() {
            }

            @Override
            public void onResult(SearchResult result) {
                results.add(result);
            }

            @Override
            public void onSearchStop() {
            }
        });
        assertEquals(1, results.size());
        assertEquals("It has two paragraphs and a lantern.", results.get(0).getSearchContext());
        assertEquals("lantern", document.getText(results.get(0).getStartLocation(), results.get(0).getEndLocation()));

        document.getContainer().getView().goToLocation(results.get(0).getStartLocation());
        Host.drawFrame(reader);
        assertTrue(page(document).endsWith("It has two paragraphs and a lantern."));
        String count = footer(reader).substring(footer(reader).indexOf('/') + 1);
        assertEquals(count + "/" + count, footer(reader));
    }

    @Test
    public void aLongPressSelectsAWordAndTheFontSizeSettingLaysThePagesOutAgain() throws Exception {
        final FBReader reader = open(TestBooks.txt(new File(books, "story.txt"), 120));
        DocumentFragment document = reader.getDocumentFragment();
        ZLAndroidView view = document.getContainer().getView();
        final List<Highlight> heard = new ArrayList<>();
        view.setOnZLAndroidViewListener((ZLAndroidView.OnZLAndroidViewListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ZLAndroidView.OnZLAndroidViewListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onHighlightActive")) heard.add((Highlight) args[0]);
                    return method.invoke(reader, args);
                }));
        // "A plain story.": Robolectric measures a character 1 px wide, so "story." lies 8 to 14 px into the first line
        int x = view.getContext().getMarginLeft() + 10, y = view.getContext().getMarginTop() + 2;
        gesture(document.getContainer(), 1000, x, y, x, y);
        assertEquals(1, heard.size());
        assertTrue(heard.get(0) instanceof SimpleHighlighting);
        assertEquals(Highlight.HighlightType.SELECTION, heard.get(0).getType());
        assertEquals("story.", document.getText(heard.get(0).getStart(), heard.get(0).getEnd()));
        assertTrue(heard.get(0).getBoundingBox().contains(x, y));

        String before = footer(reader);
        Fragment fontPage = reader.onCreateOptionsView(reader.getSupportFragmentManager(), null).getItem(0);
        reader.getSupportFragmentManager().beginTransaction().add(fontPage, "font").commitNow();
        SeekBar fontSize = fontPage.getView().findViewWithTag("font_size");
        fontSize.setProgress(30);
        shadowOf(fontSize).getOnSeekBarChangeListener().onStopTrackingTouch(fontSize);
        Host.drawFrame(reader);
        assertTrue(Integer.parseInt(footer(reader).split("/")[1]) > Integer.parseInt(before.split("/")[1]));
    }
}
