/*
 * Stand-in for the text engine's plain text plugin (the engine itself is not in this project): a
 * plain text file holds no metadata and no cover.
 */
package org.geometerplus.fbreader.formats;

import org.geometerplus.fbreader.book.AbstractBook;
import org.geometerplus.zlibrary2.core.filesystem.ZLFile;
import org.geometerplus.zlibrary2.core.image.ZLImage;

class TxtPlugin extends FormatPlugin {
    @Override
    public void readMetainfo(AbstractBook book) {
    }

    @Override
    public ZLImage readCover(ZLFile file) {
        return null;
    }
}
