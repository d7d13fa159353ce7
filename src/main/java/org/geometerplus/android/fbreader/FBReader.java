package org.geometerplus.android.fbreader;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.text.format.Time;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.talmetix.android.adobe.shared.digitaleditions.annotations.metadata.Annotation;
import com.talmetix.android.providers.shared.books.metadata.Book;
import com.talmetix.android.providers.shared.books.scanner.BookScannerConnection;
import com.talmetix.android.inkbook.bookshelf.shared.BookStoreHelper;
import com.talmetix.android.shared.io.Files;
import com.talmetix.android.shared.ui.fragment.BaseDialogFragment;
import com.talmetix.biblosReader.R;
import com.talmetix.biblosReader.books.scanner.service.BookScannerWorker;
import com.talmetix.biblosReader.inkbook.reader.content.BookSearchRecentSuggestionsProvider;
import com.talmetix.biblosReader.inkbook.reader.helper.MainActivityHelper;
import com.talmetix.biblosReader.inkbook.reader.integration.adobe.digitaleditions.Annotations;
import com.talmetix.biblosReader.inkbook.reader.integration.adobe.digitaleditions.AnnotationsUtil;
import com.talmetix.biblosReader.inkbook.reader.model.Callback;
import com.talmetix.biblosReader.inkbook.reader.model.Entry;
import com.talmetix.biblosReader.inkbook.reader.model.Highlight;
import com.talmetix.biblosReader.inkbook.reader.model.SearchResult;
import com.talmetix.biblosReader.inkbook.reader.options.DocumentOptions;
import com.talmetix.biblosReader.inkbook.reader.plugin.DocumentFragment;
import com.talmetix.biblosReader.inkbook.reader.plugin.adobe.epub.EpubDocumentFragment;
import com.talmetix.biblosReader.inkbook.reader.plugin.adobe.pdf.PdfDocumentFragment;
import com.talmetix.biblosReader.inkbook.reader.plugin.text.TextDocumentFragment;
import com.talmetix.biblosReader.inkbook.reader.ui.adapter.DisplaySettingsPagerAdapter;
import com.talmetix.biblosReader.inkbook.reader.ui.fragment.ActionBarFooterFragment;
import com.talmetix.biblosReader.inkbook.reader.ui.fragment.ActionBarHeaderFragment;
import com.talmetix.biblosReader.inkbook.reader.ui.fragment.dialog.BookSearchResultDialogFragment;
import com.talmetix.biblosReader.inkbook.reader.ui.fragment.dialog.DisplaySettingsDialogFragment;
import com.talmetix.biblosReader.inkbook.reader.ui.fragment.dialog.FooIndexesDialog;
import com.talmetix.biblosReader.inkbook.reader.ui.fragment.dialog.IndexesDialogFragment;
import com.talmetix.biblosReader.inkbook.reader.ui.fragment.dialog.NoteDialogFragment;
import com.talmetix.biblosReader.inkbook.reader.ui.fragment.dialog.OptionsDialogFragment;
import com.talmetix.biblosReader.inkbook.reader.ui.fragment.dialog.PageNumberDialogFragment;
import com.talmetix.biblosReader.inkbook.reader.ui.fragment.dialog.PopupMenuDialogFragment;
import com.talmetix.biblosReader.inkbook.reader.ui.widget.BookSearchResultProxy;
import com.talmetix.dictsdk.DictViewBuilder;

import org.geometerplus.fbreader.book.Location;
import org.geometerplus.fbreader.book.TOCItem;
import org.geometerplus.zlibrary2.ui.android.view.ZLAndroidView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The reader: opens the book of an ACTION_VIEW intent (a book of the books provider, or a book
 * file, which is scanned into the provider first) in the document fragment of its format, with
 * the header and footer bars over it, which a tap in the middle of the page shows and hides.
 * The header opens the contents (with the book's bookmarks and notes), adds a bookmark, opens the
 * display settings and searches the book; a selected text offers copy, note, dictionary and
 * highlight. Bookmarks and notes are kept in the book's Digital Editions annotations file.
 */
public class FBReader extends AppCompatActivity implements DocumentFragment.OnPluginFragmentListener,
        ZLAndroidView.OnZLAndroidViewListener, DocumentOptions.OnDocumentOptionsChangeListener,
        ActionBarHeaderFragment.OnActionBarHeaderFragmentListener, ActionBarFooterFragment.OnActionBarFooterFragmentListener,
        PageNumberDialogFragment.OnPageNumberDialogFragmentListener, FooIndexesDialog.OnIndexesDialogFragmentListener,
        IndexesDialogFragment.OnIndexesDialogFragmentListener, NoteDialogFragment.OnNoteDialogFragmentListener,
        BookSearchResultDialogFragment.OnBookSearchResultBaseDialogFragmentListener,
        DisplaySettingsDialogFragment.OnDisplaySettingsDialogFragmentHandler,
        OptionsDialogFragment.OnOptionsDialogFragmentListener, PopupMenu.OnMenuItemClickListener,
        BaseDialogFragment.OnDismissListener, BookSearchResultProxy.OnBookSearchResultProxyHandler {

    private Book book;
    private DocumentFragment documentFragment;
    private boolean barsShown;
    private Annotations annotations;
    private final ArrayList<Entry> entries = new ArrayList<>();
    /** the highlights that show the entries in the document, by entry */
    private final Map<Entry, Integer> marks = new HashMap<>();
    /** the selection or highlight that the popup menu acts on */
    private Highlight highlight;
    private BookSearchResultProxy search;
    private BookSearchResultDialogFragment searchResults;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fbreader);
        documentFragment = (DocumentFragment) getSupportFragmentManager().findFragmentById(R.id.fbreader_document);
        if (documentFragment != null) {
            book = documentFragment.getBook();
            return;
        }
        Uri uri = getIntent().getData();
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            // the document's options are kept by book id, so a file is opened as a book of the provider
            BookScannerWorker.Companion.scanFile(new String[]{uri.getPath()}, new BookScannerConnection.OnBookScannerConnectionListener() {
                @Override
                public void onBookScannerConnected() {
                }

                /** called once, with no path, when the scan is over */
                @Override
                public void onScanCompleted(String path, Uri bookUri) {
                    runOnUiThread(() -> open(BookStoreHelper.getBook(getContentResolver(), uri.getPath())));
                }
            });
        } else {
            open(MainActivityHelper.getBook(getContentResolver(), uri));
        }
    }

    private void open(Book book) {
        if (isFinishing() || getSupportFragmentManager().isStateSaved()) {
            return;
        }
        if (book == null) {
            // a file that is gone or that no plugin reads: the user is told as of a document error
            Toast.makeText(this, R.string.biblos_no_books_found, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        this.book = book;
        MainActivityHelper.addToRecentlyAccessed(getContentResolver(), book.getID());
        String extension = Files.getFileExtension(book.getPath());
        DocumentFragment.Builder<? extends DocumentFragment> builder;
        if ("epub".equalsIgnoreCase(extension)) {
            builder = new EpubDocumentFragment.Builder(this);
        } else if ("pdf".equalsIgnoreCase(extension)) {
            builder = new PdfDocumentFragment.Builder(this);
        } else {
            builder = new TextDocumentFragment.Builder(this);
        }
        builder.setData(book);
        documentFragment = builder.build();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fbreader_document, documentFragment)
                .replace(R.id.fbreader_header, new ActionBarHeaderFragment.Builder(this).build())
                .commit();
    }

    public DocumentFragment getDocumentFragment() {
        return documentFragment;
    }

    private ZLAndroidView getDocumentView() {
        return documentFragment.getContainer().getView();
    }

    /** The page the document shows, from 0. */
    private int getCurrentPage() {
        Location location = getDocumentView().getCurrentLocation();
        return location != null ? (int) location.getPage() : 0;
    }

    private void goToLocation(Location location) {
        getDocumentView().goToLocation(location);
    }

    /** The footer takes its page when it is made, so it is made anew for the page shown. */
    private void showBars(boolean show) {
        barsShown = show;
        findViewById(R.id.fbreader_header).setVisibility(show ? View.VISIBLE : View.GONE);
        findViewById(R.id.fbreader_footer).setVisibility(show ? View.VISIBLE : View.GONE);
        if (show && documentFragment.isDocumentOpened() && !getSupportFragmentManager().isStateSaved()) {
            ActionBarFooterFragment.Builder footer = new ActionBarFooterFragment.Builder(this);
            footer.getBundle().putString(ActionBarFooterFragment.Builder.KEY_TITLE, book.getTitle());
            footer.getBundle().putInt(ActionBarFooterFragment.Builder.KEY_PAGE, getCurrentPage());
            footer.getBundle().putInt(ActionBarFooterFragment.Builder.KEY_PAGE_COUNT, documentFragment.getPageCount());
            getSupportFragmentManager().beginTransaction().replace(R.id.fbreader_footer, footer.build()).commit();
        }
    }

    /** A tap in the middle of the page shows the bars, or hides them. */
    public void forceOpenMenu() {
        showBars(!barsShown);
    }

    // DocumentFragment.OnPluginFragmentListener

    @Override
    public void onViewCreated(DocumentFragment fragment) {
        fragment.getContainer().getView().setOnZLAndroidViewListener(this);
        fragment.getDocumentOptions().addOnDocumentOptionsListener(this);
    }

    @Override
    public void onDocumentOpened(DocumentFragment fragment) {
        readAnnotations();
        setOrientation(fragment.getDocumentOptions().getValue(DocumentOptions.KEY_SCREEN_ORIENTATION));
        getDocumentView().invalidate();
        showBars(false);
    }

    @Override
    public void onRequestDocumentPassword(final DocumentFragment fragment) {
        final EditText password = new EditText(this);
        password.setId(android.R.id.edit);
        new AlertDialog.Builder(this)
                .setTitle(R.string.inkreader_password_title)
                .setView(password)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> fragment.setDocumentPassword(password.getText().toString()))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> finish())
                .show();
    }

    @Override
    public void onDocumentClosed(DocumentFragment fragment) {
        fragment.getDocumentOptions().removeOnDocumentOptionsListener(this);
    }

    @Override
    public void onDocumentError(DocumentFragment fragment, String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    // DocumentOptions.OnDocumentOptionsChangeListener: a changed option redraws the document

    @Override
    public void onOptionChanged(DocumentOptions optionsObject, String key, TypedValue value) {
        if (key.equals(DocumentOptions.KEY_SCREEN_ORIENTATION)) {
            setOrientation(value);
        }
        getDocumentView().invalidate();
    }

    /** The reader turns with the screen itself (the manifest's configChanges): its pages are laid out anew. */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (documentFragment != null) {
            getDocumentView().invalidate(newConfig.orientation);
        }
    }

    /** The option's 0 is landscape, 1 portrait. */
    private void setOrientation(TypedValue orientation) {
        setRequestedOrientation(orientation.data == 0 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    // the bookmarks and notes, kept in the book's annotations file

    private void readAnnotations() {
        entries.clear();
        annotations = new Annotations(book);
        try {
            annotations.read();
            for (Annotation annotation : annotations) {
                Entry entry = AnnotationsUtil.convert(documentFragment, annotation);
                entries.add(entry);
                mark(entry, true);
            }
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "annotations not read", e);
            // the file is not rewritten from entries that are not all of it
            annotations = null;
        }
    }

    /** Writes the entries, less the one being deleted, to the annotations file. */
    private void writeAnnotations(Entry deleted) {
        if (annotations == null) {
            Log.e(getClass().getSimpleName(), "annotations not written: the file was not read");
            return;
        }
        annotations.reset();
        for (Entry entry : entries) {
            if (entry != deleted) {
                annotations.add(AnnotationsUtil.convert(entry));
            }
        }
        try {
            annotations.write();
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /** Shows a highlight or note in the document (anew, as its type may have changed), or no longer. */
    private void mark(Entry entry, boolean shown) {
        Integer mark = marks.remove(entry);
        if (mark != null) {
            getDocumentView().removeHighlight(mark);
        }
        if (shown && entry.getType() != Entry.Type.Bookmark) {
            marks.put(entry, getDocumentView().addHighlight(entry.getType() == Entry.Type.Annotation
                    ? Highlight.HighlightType.ANNOTATION : Highlight.HighlightType.HIGHLIGHT, entry.getLocationStart(), entry.getLocationEnd()));
        }
    }

    private static Time now() {
        Time now = new Time();
        now.setToNow();
        return now;
    }

    // ZLAndroidView.OnZLAndroidViewListener

    @Override
    public void onHighlightChange(Highlight highlight) {
    }

    /** A selected word, or a highlight tapped, offers the popup menu. */
    @Override
    public void onHighlightActive(Highlight highlight, Callback callback) {
        this.highlight = highlight;
        callback.onFinished();
        new PopupMenuDialogFragment.Builder(this).setMenuRes(R.menu.reader_highlight).build().show(getSupportFragmentManager());
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        ((DialogFragment) getSupportFragmentManager().findFragmentByTag(PopupMenuDialogFragment.TAG)).dismiss();
        String text = documentFragment.getText(highlight.getStart(), highlight.getEnd());
        if (item.getItemId() == R.id.reader_copy) {
            onCopy(text);
        } else if (item.getItemId() == R.id.reader_note) {
            new NoteDialogFragment.Builder(this).build().show(getSupportFragmentManager(), NoteDialogFragment.TAG);
        } else if (item.getItemId() == R.id.reader_dictionary) {
            new DictViewBuilder(this).search(text).setContainer(findViewById(R.id.fbreader_dictionary)).show();
        } else if (item.getItemId() == R.id.reader_highlight) {
            onSave("");
        }
        // a selection acted on is done with; a highlight stays
        if (highlight.getType() == Highlight.HighlightType.SELECTION) {
            getDocumentView().removeHighlight(highlight.getIndex());
        }
        return true;
    }

    @Override
    public void onNavigateToURL(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, url, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onPaint() {
    }

    /** Reported from the thread that prepared the page. */
    @Override
    public void onCurrentPageChanged() {
        runOnUiThread(() -> {
            if (barsShown) {
                showBars(true);
            }
        });
    }

    // the bars

    @Override
    public void onCreateMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.reader_header, menu);
    }

    @Override
    public void onPrepareMenu(Menu menu) {
    }

    @Override
    public void onMenuItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.reader_contents) {
            new FooIndexesDialog().setData(documentFragment.getTocRoot()).setDataList(entries).show(getSupportFragmentManager());
        } else if (menuItem.getItemId() == R.id.reader_bookmark_add) {
            Location start = getDocumentView().getViewStart();
            entries.add(new Entry(UUID.randomUUID().toString(), start, documentFragment.getText(start, getDocumentView().getViewEnd()), now()));
            writeAnnotations(null);
        } else if (menuItem.getItemId() == R.id.reader_display_settings) {
            new DisplaySettingsDialogFragment.Builder(this).setDocumentId(book.getID()).build().show(getSupportFragmentManager());
        }
    }

    /** The header's search box sends ACTION_SEARCH (the reader is its searchable activity). */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String query = Intent.ACTION_SEARCH.equals(intent.getAction())
                ? ((ActionBarHeaderFragment) getSupportFragmentManager().findFragmentById(R.id.fbreader_header)).getSearchQuery() : "";
        if (!query.isEmpty()) {
            new SearchRecentSuggestions(this, BookSearchRecentSuggestionsProvider.AUTHORITY, BookSearchRecentSuggestionsProvider.MODE)
                    .saveRecentQuery(query, null);
            search = new BookSearchResultProxy(query);
            search.setBookSearchResultProxyHandler(this);
            showSearchResults(BookSearchResultDialogFragment.Builder.VIEW_TYPE_COMPAT, 0);
            handleSearchStart(null);
        }
    }

    private void showSearchResults(int viewType, int position) {
        BookSearchResultDialogFragment.Builder builder = new BookSearchResultDialogFragment.Builder(this);
        builder.getBundle().putString(BookSearchResultDialogFragment.Builder.KEY_DATA, search.getQuery());
        builder.getBundle().putInt(BookSearchResultDialogFragment.Builder.KEY_VIEW_TYPE, viewType);
        builder.getBundle().putInt(BookSearchResultDialogFragment.Builder.KEY_ITEM_POSITION, position);
        searchResults = builder.build();
        searchResults.show(getSupportFragmentManager(), BookSearchResultDialogFragment.TAG);
        // the dialog takes results once it is attached
        getSupportFragmentManager().executePendingTransactions();
        search.registerOnSearchResultListener(searchResults);
    }

    @Override
    public void onPageChanged(int page) {
        goToLocation(documentFragment.getLocationFromPage(page));
    }

    @Override
    public void onPageChoosed(int page) {
        onPageChanged(page - 1);
    }

    // the dialogs

    @Override
    public void onItemClick(TOCItem item) {
        goToLocation(item.getLocation());
    }

    @Override
    public void onItemClick(Entry entry) {
        goToLocation(entry.getLocationStart());
    }

    /** The dialog removes the entry from the list once the host is told. */
    @Override
    public void onItemDelete(Entry entry) {
        mark(entry, false);
        writeAnnotations(entry);
    }

    @Override
    public void onItemSave(Entry entry) {
        mark(entry, true);
        writeAnnotations(null);
    }

    @Override
    public void onCopy(String s) {
        ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("Copied Text", s));
        Toast.makeText(this, R.string.biblos_copy_text_success, Toast.LENGTH_SHORT).show();
    }

    /** The note written for the popup menu's selection: a highlight if it is empty. */
    @Override
    public void onSave(String s) {
        Entry entry = new Entry(UUID.randomUUID().toString(), highlight.getStart(), highlight.getEnd(),
                documentFragment.getText(highlight.getStart(), highlight.getEnd()), now());
        entry.update(entry.getLocationStart(), entry.getLocationEnd(), entry.getText(), s);
        entries.add(entry);
        onItemSave(entry);
    }

    // the search results dialog tells the search's proxy, which tells the reader what to do

    @Override
    public void onItemCLick(SearchResult searchResult) {
        search.onItemCLick(searchResult);
    }

    @Override
    public void onNewSearchRequest() {
        search.onNewSearchRequest();
    }

    @Override
    public void onViewTypeChangeRequest(int viewTypeNew) {
        search.onViewTypeChangeRequest(viewTypeNew);
    }

    /** The dialog closes itself once the other view is shown. */
    @Override
    public void handleViewTypeChange(int viewType) {
        searchResults.setDismissNotificationEnabled(false);
        search.unregisterOnSearchResultListener(searchResults);
        showSearchResults(viewType, searchResults.getPosition());
    }

    @Override
    public void handleItemCLick(SearchResult searchResult, BookSearchResultProxy.OnBookSearchProxyHandlerCallback callback) {
        goToLocation(searchResult.getStartLocation());
        callback.onFinished();
    }

    @Override
    public void handleSearchStart(Location startLocation) {
        documentFragment.startSearch(startLocation != null ? startLocation : documentFragment.getBeginning(), documentFragment.getEnd(), search.getQuery(), search);
    }

    @Override
    public void handleSearchStop() {
        documentFragment.stopSearch();
    }

    @Override
    public void handleOnStop() {
        search = null;
    }

    @Override
    public DisplaySettingsPagerAdapter onCreateOptionsView(FragmentManager fragmentManager, Bundle savedInstanceState) {
        return documentFragment.onCreateOptionsView(fragmentManager, savedInstanceState);
    }

    @Override
    public void onOptionClick(int id) {
    }

    @Override
    public void onDismiss(Fragment fragment) {
        if (fragment == searchResults && search != null) {
            search.unregisterOnSearchResultListener(searchResults);
            search.onDismiss(fragment);
        }
    }
}
