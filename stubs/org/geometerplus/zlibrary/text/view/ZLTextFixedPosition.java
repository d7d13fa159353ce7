/*
 * Stand-in for the text engine's fixed text position (the engine itself is not in this project).
 */
package org.geometerplus.zlibrary.text.view;

public class ZLTextFixedPosition extends ZLTextPosition {
    public final int ParagraphIndex;
    public final int ElementIndex;
    public final int CharIndex;

    public ZLTextFixedPosition(int paragraphIndex, int elementIndex, int charIndex) {
        ParagraphIndex = paragraphIndex;
        ElementIndex = elementIndex;
        CharIndex = charIndex;
    }

    @Override
    public int getParagraphIndex() {
        return ParagraphIndex;
    }

    @Override
    public int getElementIndex() {
        return ElementIndex;
    }

    @Override
    public int getCharIndex() {
        return CharIndex;
    }
}
