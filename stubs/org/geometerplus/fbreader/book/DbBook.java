/*
 * Stand-in for the text engine's library book (the engine itself is not in this project): a book
 * file described by what its format plugin reads from it.
 */
package org.geometerplus.fbreader.book;

import org.geometerplus.fbreader.formats.BookReadingException;
import org.geometerplus.fbreader.formats.FormatPlugin;
import org.geometerplus.zlibrary2.core.filesystem.ZLFile;

public class DbBook extends AbstractBook {
    public DbBook(ZLFile file, FormatPlugin plugin) throws BookReadingException {
        super(file.getPath());
        plugin.readMetainfo(this);
    }
}
