/*
 * Stand-in for the text engine's text snippet (the engine itself is not in this project): the text
 * between a cursor and an end position. The stand-in's text model holds no paragraphs yet, so the
 * text between any two of its positions is empty.
 */
package org.geometerplus.fbreader.util;

import org.geometerplus.zlibrary.text.view.ZLTextPosition;
import org.geometerplus.zlibrary2.text.view.ZLTextWordCursor;

public class AutoTextSnippet {
    private final String text = "";

    public AutoTextSnippet(ZLTextWordCursor start, ZLTextPosition end) {
    }

    public String getText() {
        return text;
    }
}
