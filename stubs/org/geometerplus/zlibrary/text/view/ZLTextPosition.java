/*
 * Stand-in for the text engine's text position (the engine itself is not in this project): a
 * paragraph, element and character index, ordered in that order.
 */
package org.geometerplus.zlibrary.text.view;

public abstract class ZLTextPosition implements Comparable<ZLTextPosition> {
    public abstract int getParagraphIndex();

    public abstract int getElementIndex();

    public abstract int getCharIndex();

    @Override
    public int compareTo(ZLTextPosition position) {
        if (getParagraphIndex() != position.getParagraphIndex()) {
            return getParagraphIndex() < position.getParagraphIndex() ? -1 : 1;
        }
        if (getElementIndex() != position.getElementIndex()) {
            return getElementIndex() < position.getElementIndex() ? -1 : 1;
        }
        return Integer.compare(getCharIndex(), position.getCharIndex());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ZLTextPosition && compareTo((ZLTextPosition) o) == 0;
    }

    @Override
    public int hashCode() {
        return (getParagraphIndex() * 31 + getElementIndex()) * 31 + getCharIndex();
    }
}
