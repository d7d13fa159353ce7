/*
 * Stand-in for the text engine's highlighting of a text range (the engine itself is not in this
 * project): a range of a view with its colours and its first and last element areas on a page.
 */
package org.geometerplus.zlibrary2.text.view;

import org.geometerplus.zlibrary.core.util.ZLColor;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;

public abstract class ZLTextSimpleHighlighting {
    protected final ZLTextView View;
    private final ZLTextPosition startPosition;
    private final ZLTextPosition endPosition;

    protected ZLTextSimpleHighlighting(ZLTextView view, ZLTextPosition start, ZLTextPosition end) {
        View = view;
        startPosition = start;
        endPosition = end;
    }

    public ZLTextPosition getStartPosition() {
        return startPosition;
    }

    public ZLTextPosition getEndPosition() {
        return endPosition;
    }

    /** the first area of the page at or after the start, or null */
    public ZLTextElementArea getStartArea(ZLTextPage page) {
        for (ZLTextElementArea area : page.TextElementMap) {
            if (area.compareTo(startPosition) >= 0) {
                return area;
            }
        }
        return null;
    }

    /** the last area of the page at or before the end, or null */
    public ZLTextElementArea getEndArea(ZLTextPage page) {
        ZLTextElementArea last = null;
        for (ZLTextElementArea area : page.TextElementMap) {
            if (area.compareTo(endPosition) <= 0) {
                last = area;
            }
        }
        return last;
    }

    public abstract ZLColor getForegroundColor();

    public abstract ZLColor getBackgroundColor();

    public abstract ZLColor getOutlineColor();
}
