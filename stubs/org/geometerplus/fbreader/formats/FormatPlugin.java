/*
 * Stand-in for the text engine's format plugin (the engine itself is not in this project): reads a
 * book file's metadata and cover, and the text and contents of a format it lays out.
 */
package org.geometerplus.fbreader.formats;

import org.geometerplus.fbreader.book.AbstractBook;
import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.zlibrary2.core.filesystem.ZLFile;
import org.geometerplus.zlibrary2.core.image.ZLImage;

import java.io.IOException;

public abstract class FormatPlugin {
    public abstract void readMetainfo(AbstractBook book) throws BookReadingException;

    public abstract ZLImage readCover(ZLFile file);

    /** Fills the model with the book's paragraphs and contents; a plugin that lays out no text refuses. */
    public void readModel(BookModel model) throws BookReadingException {
        throw new BookReadingException(new IOException("No text model for " + model.Book.getPath()));
    }
}
