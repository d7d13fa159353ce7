/*
 * Stand-in for the text engine's paint context (the engine itself is not in this project): a page
 * area of a width and height set in from its canvas by a left and top margin; shapes are drawn in
 * canvas coordinates.
 */
package org.geometerplus.zlibrary2.core.view;

import org.geometerplus.zlibrary.core.util.ZLColor;

public abstract class ZLPaintContext {
    public abstract int getWidth();

    public abstract int getHeight();

    public abstract int getMarginLeft();

    public abstract int getMarginTop();

    public abstract void clear(ZLColor color);

    public void setFillColor(ZLColor color) {
        setFillColor(color, 0xFF);
    }

    public abstract void setFillColor(ZLColor color, int alpha);

    public abstract void fillRectangle(int x0, int y0, int x1, int y1);

    public abstract void fillPolygon(int[] xs, int[] ys);
}
