/*
 * Stand-in for the text engine's format plugin (the engine itself is not in this project): reads a
 * book file's metadata and cover.
 */
package org.geometerplus.fbreader.formats;

import org.geometerplus.fbreader.book.AbstractBook;
import org.geometerplus.zlibrary2.core.filesystem.ZLFile;
import org.geometerplus.zlibrary2.core.image.ZLImage;

public abstract class FormatPlugin {
    public abstract void readMetainfo(AbstractBook book) throws BookReadingException;

    public abstract ZLImage readCover(ZLFile file);
}
