/*
 * Stand-in for the text engine's page turn animations (the engine itself is not in this project):
 * the state of one turn, a drag by the finger (manual) or a turn that runs by itself (animated),
 * toward the page the drag points to; subclasses step and draw it.
 */
package org.geometerplus.zlibrary2.ui.android.view.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import org.geometerplus.zlibrary.core.view.ZLViewEnums;

public abstract class AnimationProvider {
    public enum Mode {
        NoScrolling(false), ManualScrolling(false), AnimatedScrollingForward(true), AnimatedScrollingBackward(true);

        /** whether the turn runs by itself, frame by frame */
        public final boolean Auto;

        Mode(boolean auto) {
            Auto = auto;
        }
    }

    protected final BitmapManager bitmapManager;
    protected final Paint paint = new Paint();
    private Mode mode = Mode.NoScrolling;
    private ZLViewEnums.Direction direction = ZLViewEnums.Direction.rightToLeft;
    private ZLViewEnums.PageIndex pageToScrollTo = ZLViewEnums.PageIndex.current;
    private int width, height, startX, startY, endX, endY;

    protected AnimationProvider(BitmapManager bitmapManager) {
        this.bitmapManager = bitmapManager;
    }

    public Mode getMode() {
        return mode;
    }

    public boolean inProgress() {
        return mode != Mode.NoScrolling;
    }

    public void terminate() {
        mode = Mode.NoScrolling;
    }

    public void setup(ZLViewEnums.Direction direction, int width, int height) {
        this.direction = direction;
        this.width = width;
        this.height = height;
    }

    public void startManualScrolling(int x, int y) {
        mode = Mode.ManualScrolling;
        startX = endX = x;
        startY = endY = y;
    }

    public void scrollTo(int x, int y) {
        if (mode == Mode.ManualScrolling) {
            endX = x;
            endY = y;
        }
    }

    /** the page the current or last turn goes to */
    public ZLViewEnums.PageIndex getPageToScrollTo() {
        return pageToScrollTo;
    }

    /** a drag against the reading direction goes to the next page, one along it to the previous */
    public ZLViewEnums.PageIndex getPageToScrollTo(int x, int y) {
        int shift = direction == ZLViewEnums.Direction.rightToLeft ? x - startX : y - startY;
        return shift < 0 ? ZLViewEnums.PageIndex.next : shift > 0 ? ZLViewEnums.PageIndex.previous : ZLViewEnums.PageIndex.current;
    }

    /** a turn to the page, from the point if one is given */
    public void startAnimatedScrolling(ZLViewEnums.PageIndex pageIndex, Integer x, Integer y, int speed) {
        if (x != null && y != null) {
            startX = endX = x;
            startY = endY = y;
        }
        pageToScrollTo = pageIndex;
        mode = Mode.AnimatedScrollingForward;
    }

    /** ends a drag at the point: on to the page it points to, or back to the current one */
    public void startAnimatedScrolling(int x, int y, int speed) {
        pageToScrollTo = getPageToScrollTo(x, y);
        mode = pageToScrollTo == ZLViewEnums.PageIndex.current ? Mode.AnimatedScrollingBackward : Mode.AnimatedScrollingForward;
    }

    /** how far the drag has gone, in percent of the page's width (or height, turning up) */
    public int getScrolledPercent() {
        int shift = direction == ZLViewEnums.Direction.rightToLeft ? endX - startX : endY - startY;
        int size = direction == ZLViewEnums.Direction.rightToLeft ? width : height;
        return size == 0 ? 0 : Math.min(100, Math.abs(shift) * 100 / size);
    }

    public void drawFooterBitmap(Canvas canvas, Bitmap footerBitmap, int voffset) {
        canvas.drawBitmap(footerBitmap, 0, voffset, paint);
    }

    public abstract void doStep();

    public abstract void draw(Canvas canvas);
}
