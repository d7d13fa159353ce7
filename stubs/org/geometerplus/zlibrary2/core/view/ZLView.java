/*
 * Stand-in for the text engine's view (the engine itself is not in this project): pages painted
 * into a paint context, scrolling between them, and the finger events a widget hands on; the
 * events do nothing unless a view takes them.
 */
package org.geometerplus.zlibrary2.core.view;

import org.geometerplus.zlibrary.core.view.ZLViewEnums;

public abstract class ZLView implements ZLViewEnums {
    private ZLPaintContext context;

    public interface FooterArea {
        int getHeight();

        void paint(ZLPaintContext context);
    }

    public final ZLPaintContext getContext() {
        return context;
    }

    public final void setContext(ZLPaintContext context) {
        this.context = context;
    }

    public final int getContextWidth() {
        return context != null ? context.getWidth() : 0;
    }

    public abstract Animation getAnimationType();

    public abstract void preparePage(ZLPaintContext context, PageIndex pageIndex);

    public abstract void paint(ZLPaintContext context, PageIndex pageIndex);

    public abstract FooterArea getFooterArea();

    public abstract void onScrollingFinished(PageIndex pageIndex);

    public abstract boolean canScroll(PageIndex pageIndex);

    public abstract boolean isScrollbarShown();

    public abstract int getScrollbarFullSize();

    public abstract int getScrollbarThumbPosition(PageIndex pageIndex);

    public abstract int getScrollbarThumbLength(PageIndex pageIndex);

    public boolean onFingerSingleTap(int x, int y) {
        return false;
    }

    public boolean isDoubleTapSupported() {
        return false;
    }

    public boolean onFingerDoubleTap(int x, int y) {
        return false;
    }

    public boolean onFingerLongPress(int x, int y) {
        return false;
    }

    public boolean onFingerMoveAfterLongPress(int x, int y) {
        return false;
    }

    public boolean onFingerReleaseAfterLongPress(int x, int y) {
        return false;
    }

    public boolean onTrackballRotated(int diffX, int diffY) {
        return false;
    }
}
