/*
 * Stand-in for the text engine's word cursor (the engine itself is not in this project): a
 * position in a text model that can be moved.
 */
package org.geometerplus.zlibrary2.text.view;

import org.geometerplus.zlibrary.text.view.ZLTextPosition;

public class ZLTextWordCursor extends ZLTextPosition {
    private int paragraphIndex, elementIndex, charIndex;

    public ZLTextWordCursor() {
    }

    public ZLTextWordCursor(ZLTextWordCursor cursor) {
        moveTo(cursor);
    }

    public void moveTo(ZLTextPosition position) {
        paragraphIndex = position.getParagraphIndex();
        elementIndex = position.getElementIndex();
        charIndex = position.getCharIndex();
    }

    @Override
    public int getParagraphIndex() {
        return paragraphIndex;
    }

    @Override
    public int getElementIndex() {
        return elementIndex;
    }

    @Override
    public int getCharIndex() {
        return charIndex;
    }
}
