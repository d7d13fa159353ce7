package org.geometerplus.android.fbreader;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.talmetix.android.providers.shared.books.metadata.Book;
import com.talmetix.android.providers.shared.books.scanner.BookScannerConnection;
import com.talmetix.android.inkbook.bookshelf.shared.BookStoreHelper;
import com.talmetix.android.shared.io.Files;
import com.talmetix.android.shared.ui.fragment.BaseDialogFragment;
import com.talmetix.biblosReader.R;
import com.talmetix.biblosReader.books.scanner.service.BookScannerWorker;
import com.talmetix.biblosReader.inkbook.reader.helper.MainActivityHelper;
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

import org.geometerplus.fbreader.book.Location;
import org.geometerplus.fbreader.book.TOCItem;
import org.geometerplus.zlibrary2.ui.android.view.ZLAndroidView;

/**
 * The reader: opens the book of an ACTION_VIEW intent (a book of the books provider, or a book
 * file, which is scanned into the provider first) in the document fragment of its format, with
 * the header and footer bars over it, which a tap in the middle of the page shows and hides.
 */
public class FBReader extends AppCompatActivity implements DocumentFragment.OnPluginFragmentListener,
        ZLAndroidView.OnZLAndroidViewListener, DocumentOptions.OnDocumentOptionsChangeListener,
        ActionBarHeaderFragment.OnActionBarHeaderFragmentListener, ActionBarFooterFragment.OnActionBarFooterFragmentListener,
        PageNumberDialogFragment.OnPageNumberDialogFragmentListener, FooIndexesDialog.OnIndexesDialogFragmentListener,
        IndexesDialogFragment.OnIndexesDialogFragmentListener, NoteDialogFragment.OnNoteDialogFragmentListener,
        BookSearchResultDialogFragment.OnBookSearchResultBaseDialogFragmentListener,
        DisplaySettingsDialogFragment.OnDisplaySettingsDialogFragmentHandler,
        OptionsDialogFragment.OnOptionsDialogFragmentListener, PopupMenu.OnMenuItemClickListener,
        BaseDialogFragment.OnDismissListener {

    private Book book;
    private DocumentFragment documentFragment;
    private boolean barsShown;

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
        getDocumentView().invalidate();
        showBars(true);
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
        getDocumentView().invalidate();
    }

    // ZLAndroidView.OnZLAndroidViewListener

    @Override
    public void onHighlightChange(Highlight highlight) {
    }

    @Override
    public void onHighlightActive(Highlight highlight, Callback callback) {
        callback.onFinished();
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
    }

    @Override
    public void onPrepareMenu(Menu menu) {
    }

    @Override
    public void onMenuItemSelected(MenuItem menuItem) {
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

    @Override
    public void onItemDelete(Entry entry) {
    }

    @Override
    public void onItemSave(Entry entry) {
    }

    @Override
    public void onCopy(String s) {
    }

    @Override
    public void onSave(String s) {
    }

    @Override
    public void onItemCLick(SearchResult searchResult) {
    }

    @Override
    public void onNewSearchRequest() {
    }

    @Override
    public void onViewTypeChangeRequest(int viewTypeNew) {
    }

    @Override
    public DisplaySettingsPagerAdapter onCreateOptionsView(FragmentManager fragmentManager, Bundle savedInstanceState) {
        return documentFragment.onCreateOptionsView(fragmentManager, savedInstanceState);
    }

    @Override
    public void onOptionClick(int id) {
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return false;
    }

    @Override
    public void onDismiss(Fragment fragment) {
    }
}
