/*
 * Stand-in for the text engine's book view (the engine itself is not in this project): the text view
 * of a book model. A search finds a phrase in the model's paragraphs, whatever its case; a long
 * press selects the word under the finger, a move after it stretches the selection to the word
 * there, the release hands the selection to the host, and a tap drops it.
 */
package org.geometerplus.fbreader.fbreader;

import android.content.Context;

import com.talmetix.biblosReader.inkbook.reader.model.Highlight;
import com.talmetix.biblosReader.inkbook.reader.model.OnSearchResultListener;
import com.talmetix.biblosReader.inkbook.reader.options.DocumentOptions;
import com.talmetix.biblosReader.inkbook.reader.plugin.text.SearchResultImpl;

import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;
import org.geometerplus.zlibrary2.core.view.SelectionCursor;
import org.geometerplus.zlibrary2.text.model.ZLTextModel;
import org.geometerplus.zlibrary2.text.view.ZLTextElementArea;
import org.geometerplus.zlibrary2.text.view.ZLTextView;

public class FBView extends ZLTextView {
    /** the characters of a result's paragraph shown on each side of it */
    private static final int CONTEXT = 40;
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

    /** Reports every match in the paragraphs from the first to the last given, on the caller's thread. */
    public void search(int fromParagraph, int toParagraph, String phrase, OnSearchResultListener listener) {
        listener.onSearchStart();
        ZLTextModel model = getModel();
        String wanted = phrase.toLowerCase();
        for (int p = fromParagraph; !wanted.isEmpty() && p <= toParagraph && p < model.getParagraphsNumber(); p++) {
            String text = model.getParagraphText(p);
            for (int at = text.toLowerCase().indexOf(wanted); at != -1; at = text.toLowerCase().indexOf(wanted, at + 1)) {
                String context = text.substring(Math.max(0, at - CONTEXT), Math.min(text.length(), at + wanted.length() + CONTEXT));
                listener.onResult(new SearchResultImpl(context, model.getPosition(p, at), model.getPosition(p, at + wanted.length())));
            }
        }
        listener.onSearchStop();
    }

    /** the selection's handle at a point: its first word's area, or its last word's */
    public SelectionCursor getHandle(int x, int y) {
        ZLTextElementArea start = getSelection() == null ? null : getSelection().getStartArea(getCurrentPage());
        ZLTextElementArea end = getSelection() == null ? null : getSelection().getEndArea(getCurrentPage());
        if (start != null && start.XStart <= x && x <= start.XEnd && start.YStart <= y && y <= start.YEnd) {
            return SelectionCursor.Left;
        }
        if (end != null && end.XStart <= x && x <= end.XEnd && end.YStart <= y && y <= end.YEnd) {
            return SelectionCursor.Right;
        }
        return null;
    }

    private void select(ZLTextPosition start, ZLTextPosition end) {
        SimpleHighlighting selection = new SimpleHighlighting(this, Highlight.HighlightType.SELECTION, start, end);
        selection.setIndex(SimpleHighlighting.getNextIndex());
        selection.update(getCurrentPage());
        setSelection(selection);
        repaint();
        onHighlightChange(selection);
    }

    @Override
    public boolean onFingerLongPress(int x, int y) {
        ZLTextPosition[] word = getWordAt(x, y);
        if (word != null) {
            select(word[0], word[1]);
        }
        return word != null;
    }

    @Override
    public boolean onFingerMoveAfterLongPress(int x, int y) {
        ZLTextPosition[] word = getWordAt(x, y);
        if (word != null && getSelection() != null && word[1].compareTo(getSelection().getStartPosition()) > 0) {
            select(getSelection().getStartPosition(), word[1]);
        }
        return true;
    }

    /** The text view keeps preparing pages while a selection is handled, so the host's callback has nothing to resume. */
    @Override
    public boolean onFingerReleaseAfterLongPress(int x, int y) {
        if (getSelection() != null) {
            onHighlightActive((Highlight) getSelection(), () -> {
            });
        }
        return true;
    }

    @Override
    public boolean onFingerSingleTap(int x, int y) {
        if (getSelection() == null) {
            return false;
        }
        setSelection(null);
        repaint();
        return true;
    }
}
