/*
 * Stand-in for the text engine's book model (the engine itself is not in this project): the text
 * of a book in paragraphs and its table of contents, as the format plugin of the book's file reads
 * them.
 */
package org.geometerplus.fbreader.bookmodel;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.formats.BookReadingException;
import org.geometerplus.fbreader.formats.FormatPlugin;
import org.geometerplus.fbreader.formats.PluginCollection;
import org.geometerplus.zlibrary2.core.filesystem.ZLFile;
import org.geometerplus.zlibrary2.text.model.ZLTextModel;

import java.io.IOException;

public class BookModel {
    public final Book Book;
    public final TOCTree TOCTree = new TOCTree(null, null, null);
    private final ZLTextModel textModel = new ZLTextModel();

    private BookModel(Book book) {
        Book = book;
    }

    /** Refused for a file that no plugin reads, or that its plugin can't read. */
    public static BookModel createModel(Book book) throws BookReadingException {
        ZLFile file = ZLFile.createFileByPath(book.getPath());
        FormatPlugin plugin = PluginCollection.Instance().getPlugin(file);
        if (plugin == null) {
            throw new BookReadingException(new IOException("No plugin reads " + file.getPath()));
        }
        BookModel model = new BookModel(book);
        plugin.readModel(model);
        return model;
    }

    public ZLTextModel getTextModel() {
        return textModel;
    }
}
