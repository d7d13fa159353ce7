/*
 * Stand-in for the text engine's element area (the engine itself is not in this project): where a
 * text element stands on a laid-out page.
 */
package org.geometerplus.zlibrary2.text.view;

import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;

public class ZLTextElementArea extends ZLTextFixedPosition {
    public final int XStart;
    public final int XEnd;
    public final int YStart;
    public final int YEnd;

    public ZLTextElementArea(int paragraphIndex, int elementIndex, int charIndex, int xStart, int xEnd, int yStart, int yEnd) {
        super(paragraphIndex, elementIndex, charIndex);
        XStart = xStart;
        XEnd = xEnd;
        YStart = yStart;
        YEnd = yEnd;
    }
}
