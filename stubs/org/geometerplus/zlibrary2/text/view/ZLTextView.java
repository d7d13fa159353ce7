/*
 * Stand-in for the text engine's text view (the engine itself is not in this project): a view of a
 * text model on the project's ZLAndroidView, with its start cursor and page count. It lays out no
 * text yet: a model's pages paint blank, there is one page and no page to scroll to, and it draws
 * no highlight.
 */
package org.geometerplus.zlibrary2.text.view;

import android.graphics.Color;

import com.talmetix.biblosReader.inkbook.reader.model.Highlight;
import com.talmetix.biblosReader.inkbook.reader.options.DocumentOptions;
import com.talmetix.biblosReader.inkbook.reader.plugin.text.ZLTextPositionWrapper;

import org.geometerplus.fbreader.book.Location;
import org.geometerplus.zlibrary.core.util.ZLColor;
import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;
import org.geometerplus.zlibrary2.core.view.ZLPaintContext;
import org.geometerplus.zlibrary2.text.model.ZLTextModel;
import org.geometerplus.zlibrary2.ui.android.view.ZLAndroidView;

public abstract class ZLTextView extends ZLAndroidView {
    private ZLTextModel model;
    private final ZLTextWordCursor startCursor = new ZLTextWordCursor();

    public static class PagePosition {
        public final int Total;

        PagePosition(int total) {
            Total = total;
        }
    }

    protected ZLTextView(DocumentOptions documentOptions) {
        super(documentOptions);
    }

    public void setModel(ZLTextModel model) {
        this.model = model;
        startCursor.moveTo(new ZLTextFixedPosition(0, 0, 0));
    }

    public ZLTextModel getModel() {
        return model;
    }

    public ZLTextWordCursor getStartCursor() {
        return startCursor;
    }

    public PagePosition pagePosition() {
        return new PagePosition(1);
    }

    public ZLTextPosition getPositionFromPage(int page) {
        return new ZLTextFixedPosition(0, 0, 0);
    }

    public void clearCaches() {
    }

    @Override
    public Location getCurrentLocation() {
        return ZLTextPositionWrapper.wrap(new ZLTextWordCursor(startCursor));
    }

    @Override
    public void goToLocation(Location location) {
        startCursor.moveTo(ZLTextPositionWrapper.getPosition(location.getBookmark()));
        repaint();
    }

    @Override
    public Location getViewStart() {
        return getCurrentLocation();
    }

    @Override
    public Location getViewEnd() {
        return getCurrentLocation();
    }

    @Override
    public Animation getAnimationType() {
        return Animation.none;
    }

    @Override
    public void preparePage(ZLPaintContext context, PageIndex pageIndex) {
        setContext(context);
    }

    @Override
    public void paint(ZLPaintContext context, PageIndex pageIndex) {
        preparePage(context, pageIndex);
        context.clear(new ZLColor(Color.WHITE));
    }

    @Override
    public FooterArea getFooterArea() {
        return null;
    }

    @Override
    public boolean canScroll(PageIndex pageIndex) {
        return pageIndex == PageIndex.current;
    }

    @Override
    public boolean isScrollbarShown() {
        return false;
    }

    @Override
    public int getScrollbarFullSize() {
        return 0;
    }

    @Override
    public int getScrollbarThumbPosition(PageIndex pageIndex) {
        return 0;
    }

    @Override
    public int getScrollbarThumbLength(PageIndex pageIndex) {
        return 0;
    }

    @Override
    public int addHighlight(Highlight.HighlightType highlightType, Location startPosition, Location endPosition) {
        return -1;
    }

    @Override
    public void removeHighlight(int highlightId) {
    }

    @Override
    public Highlight getHighlight(int highlightId) {
        return null;
    }

    @Override
    public void setHighlight(int highlightId) {
    }
}
