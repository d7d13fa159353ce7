/*
 * Opens text books with the FBReader engine and answers navigation, search, contents and text
 * queries against the FBView used as its container. Opening clears the view, builds a BookModel
 * from the stored book's metadata, loads hyphenation for its language and attaches the model
 * before reporting the end of opening. A failed build reports a document error and stops there.
 * Every location handed out is a ZLTextPositionWrapper whose bookmark encodes paragraph, element
 * and character indices, and startSearch casts incoming locations to that type.
 */
package com.talmetix.biblosReader.inkbook.reader.plugin.text;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.talmetix.android.providers.shared.books.metadata.Book;
import com.talmetix.biblosReader.inkbook.reader.model.OnSearchResultListener;
import com.talmetix.biblosReader.inkbook.reader.options.DocumentOptions;
import com.talmetix.biblosReader.inkbook.reader.options.TextDocumentOptions;
import com.talmetix.biblosReader.inkbook.reader.plugin.DocumentFragment;
import com.talmetix.biblosReader.inkbook.reader.ui.fragment.DisplaySettingsBaseFragment;
import com.talmetix.biblosReader.inkbook.reader.ui.fragment.TextDisplaySettingsFontFragment;
import com.talmetix.biblosReader.inkbook.reader.ui.fragment.TextDisplaySettingsPageFragment;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.fbreader.book.Location;
import org.geometerplus.fbreader.book.TOCItem;
import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.fbreader.FBView;
import org.geometerplus.fbreader.util.AutoTextSnippet;
import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;
import org.geometerplus.zlibrary2.text.hyphenation.ZLTextHyphenator;
import org.geometerplus.zlibrary2.text.view.ZLTextWordCursor;
import org.geometerplus.zlibrary2.ui.android.view.ZLAndroidView;

public class TextDocumentFragment extends DocumentFragment {

    public static final String TAG = TextDocumentFragment.class.getSimpleName();

    public static class Builder extends DocumentFragment.Builder<TextDocumentFragment> {

        public Builder(Context context) {
            super(context);
        }
    }

    @Override
    protected void onBeginOpenDocument() {
        super.onBeginOpenDocument();

        final FBView fbView = getFBView();
        // The previous model is detached and the caches cleared before loading, and garbage
        // collection is then requested twice before the new model is built.
        fbView.setModel(null);
        fbView.clearCaches();

        System.gc();
        System.gc();

        BookModel model;

        Book book = getBook();
        // The engine's Book is built from the stored book's path, title and language, with id -1.
        org.geometerplus.fbreader.book.Book readerBook = new org.geometerplus.fbreader.book.Book(-1L, book.getPath(), book.getTitle(), null, book.getLanguage());

        try {
            model = BookModel.createModel(readerBook);
        } catch (Exception e) {
            e.printStackTrace();
            // The exception message is reported with an "F_" prefix. The early return skips
            // onEndOpenDocument, so this open ends with the error alone.
            onDocumentError("F_" + e.getMessage());
            return;
        }

        // Hyphenation for the book's language is loaded before the model is attached to the view.
        ZLTextHyphenator.Instance().load(readerBook.getLanguage());
        fbView.setBookModel(model);

        onEndOpenDocument();
    }

    @Override
    public List<DisplaySettingsBaseFragment.Builder> getDisplaySettingsBuilders() {
        List<DisplaySettingsBaseFragment.Builder> builders = new ArrayList<>();
        builders.add(new TextDisplaySettingsFontFragment.Builder(getContext()));
        builders.add(new TextDisplaySettingsPageFragment.Builder(getContext()));

        return builders;
    }

    @Override
    protected ZLAndroidView onCreateContainerView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FBView(getContext(), getDocumentOptions());
    }

    @Override
    protected DocumentOptions onCreateDocumentOptions(Context context, long bookId) {
        return new TextDocumentOptions(context, bookId);
    }

    protected final FBView getFBView() {
        return (FBView) getContainer().getView();
    }

    @Override
    public void startSearch(Location start, Location end, String phrase, OnSearchResultListener onSearchResultListener) {
        // Any Location other than ZLTextPositionWrapper throws ClassCastException here. Only
        // paragraph indices reach the search, so the range covers whole paragraphs.
        ZLTextPositionWrapper startWrapper = (ZLTextPositionWrapper) start;
        ZLTextPositionWrapper endWrapper = (ZLTextPositionWrapper) end;

        getFBView().search(
                startWrapper.getZlTextPosition().getParagraphIndex(),
                endWrapper.getZlTextPosition().getParagraphIndex(),
                phrase,
                onSearchResultListener);
    }

    @Override
    public int getPageCount() {
        // The page count is the total from the view's current page position.
        return getFBView().pagePosition().Total;
    }

    @Override
    public Location getLocationFromBookmark(String bookmark) {
        return ZLTextPositionWrapper.wrap(ZLTextPositionWrapper.getPosition(bookmark));
    }

    @Override
    public Location getLocationFromPage(double page) {
        // Fractional pages are rounded to the nearest whole page, so 3.5 becomes 4 and 3.4 becomes
        // 3.
        return ZLTextPositionWrapper.wrap(getFBView().getPositionFromPage((int) Math.round(page)));
    }

    @Override
    public TOCItem getTocRoot() {
        // Returns null when the model has no contents tree.
        if (getFBView().getBookModel().TOCTree != null) {
            return new TOCItemImpl(getFBView().getBookModel().TOCTree);
        }

        return null;
    }

    @Override
    public void stopSearch() {

    }

    @Override
    public String getText(Location start, Location end) {
        // A new cursor is built from the view's start cursor and moved to the start bookmark.
        // AutoTextSnippet then collects text from there up to the end bookmark's position.
        ZLTextWordCursor cursor = new ZLTextWordCursor(getFBView().getStartCursor());
        cursor.moveTo(ZLTextPositionWrapper.getPosition(start.getBookmark()));

        return new AutoTextSnippet(cursor, ZLTextPositionWrapper.getPosition(end.getBookmark())).getText();
    }

    @Override
    public Location getBeginning() {
        // The beginning is paragraph 0, element 0, character 0.
        return ZLTextPositionWrapper.wrap(new ZLTextFixedPosition(0, 0, 0));
    }

    @Override
    public Location getEnd() {
        // The end uses the paragraph count as its index, one past the last paragraph, and is the
        // only location here that carries a page, namely the page count.
        return ZLTextPositionWrapper.wrap(new ZLTextFixedPosition(getFBView().getModel().getParagraphsNumber(), 0, 0), getPageCount());
    }

}
