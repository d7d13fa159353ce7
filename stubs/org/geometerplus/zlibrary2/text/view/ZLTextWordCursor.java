/*
 * Stand-in for the text engine's word cursor (the engine itself is not in this project): a
 * position in a text model that can be moved.
 */
package org.geometerplus.zlibrary2.text.view;

import org.geometerplus.zlibrary.text.view.ZLTextPosition;
import org.geometerplus.zlibrary2.text.model.ZLTextModel;

public class ZLTextWordCursor extends ZLTextPosition {
    private final ZLTextModel model;
    private int paragraphIndex, elementIndex, charIndex;

    public ZLTextWordCursor(ZLTextModel model) {
        this.model = model;
    }

    public ZLTextWordCursor(ZLTextWordCursor cursor) {
        model = cursor.model;
        moveTo(cursor);
    }

    public ZLTextModel getModel() {
        return model;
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
