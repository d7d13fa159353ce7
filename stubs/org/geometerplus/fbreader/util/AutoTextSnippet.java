/*
 * Stand-in for the text engine's text snippet (the engine itself is not in this project): the text
 * of the cursor's model between the cursor and an end position.
 */
package org.geometerplus.fbreader.util;

import org.geometerplus.zlibrary.text.view.ZLTextPosition;
import org.geometerplus.zlibrary2.text.view.ZLTextWordCursor;

public class AutoTextSnippet {
    private final String text;

    public AutoTextSnippet(ZLTextWordCursor start, ZLTextPosition end) {
        text = start.getModel() == null ? "" : start.getModel().getText(start, end);
    }

    public String getText() {
        return text;
    }
}
