/*
 * Stand-in for the text engine's plain text plugin (the engine itself is not in this project): a
 * plain text file holds no metadata, no cover and no contents; its paragraphs are parted by blank
 * lines.
 */
package org.geometerplus.fbreader.formats;

import org.geometerplus.fbreader.book.AbstractBook;
import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.zlibrary2.core.filesystem.ZLFile;
import org.geometerplus.zlibrary2.core.image.ZLImage;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

class TxtPlugin extends FormatPlugin {
    @Override
    public void readMetainfo(AbstractBook book) {
    }

    @Override
    public ZLImage readCover(ZLFile file) {
        return null;
    }

    @Override
    public void readModel(BookModel model) throws BookReadingException {
        try {
            String text = new String(Files.readAllBytes(Paths.get(model.Book.getPath())), StandardCharsets.UTF_8);
            for (String paragraph : text.split("\\n\\s*\\n")) {
                model.getTextModel().addParagraph(paragraph);
            }
        } catch (IOException e) {
            throw new BookReadingException(e);
        }
    }
}
