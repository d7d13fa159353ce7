/*
 * Stand-in for the text engine's book model (the engine itself is not in this project): the text
 * of a book in paragraphs and its table of contents. No format reader fills it yet, so a model
 * holds no paragraphs and an untitled, empty table of contents.
 */
package org.geometerplus.fbreader.bookmodel;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.zlibrary2.text.model.ZLTextModel;

public class BookModel {
    public final Book Book;
    public final TOCTree TOCTree = new TOCTree(null, null, null);
    private final ZLTextModel textModel = new ZLTextModel();

    private BookModel(Book book) {
        Book = book;
    }

    public static BookModel createModel(Book book) {
        return new BookModel(book);
    }

    public ZLTextModel getTextModel() {
        return textModel;
    }
}
