/*
 * Stand-in for the text engine's book view (the engine itself is not in this project): the text view
 * of a book model, searched and selected through. Its model holds no text yet, so a search ends
 * with no result and no selection handle is hit.
 */
package org.geometerplus.fbreader.fbreader;

import android.content.Context;

import com.talmetix.biblosReader.inkbook.reader.model.OnSearchResultListener;
import com.talmetix.biblosReader.inkbook.reader.options.DocumentOptions;

import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.zlibrary2.core.view.SelectionCursor;
import org.geometerplus.zlibrary2.text.view.ZLTextView;

public class FBView extends ZLTextView {
    private BookModel bookModel;

    public FBView(Context context, DocumentOptions documentOptions) {
        super(documentOptions);
    }

    public void setBookModel(BookModel bookModel) {
        this.bookModel = bookModel;
        setModel(bookModel.getTextModel());
    }

    public BookModel getBookModel() {
        return bookModel;
    }

    public void search(int fromParagraph, int toParagraph, String phrase, OnSearchResultListener listener) {
        listener.onSearchStart();
        listener.onSearchStop();
    }

    public SelectionCursor getHandle(int x, int y) {
        return null;
    }
}
