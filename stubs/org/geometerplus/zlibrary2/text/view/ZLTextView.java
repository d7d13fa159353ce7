/*
 * Stand-in for the text engine's text view (the engine itself is not in this project): a view of a
 * text model on the project's ZLAndroidView. It lays the paragraphs out plainly, word by word in
 * lines of the base style's font size (in dp), a paragraph from a new line, in pages of the paint
 * context's size; it paints the words of a page and the selection behind them, turns pages and goes
 * to positions (paragraph, word, character). No hyphenation, styles or images.
 */
package org.geometerplus.zlibrary2.text.view;

import android.graphics.Color;
import android.graphics.Paint;

import com.talmetix.biblosReader.inkbook.reader.model.Highlight;
import com.talmetix.biblosReader.inkbook.reader.options.DocumentOptions;
import com.talmetix.biblosReader.inkbook.reader.plugin.text.ZLTextPositionWrapper;

import org.geometerplus.fbreader.book.Location;
import org.geometerplus.zlibrary.core.util.ZLColor;
import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;
import org.geometerplus.zlibrary2.core.library.ZLibrary;
import org.geometerplus.zlibrary2.core.view.ZLPaintContext;
import org.geometerplus.zlibrary2.text.model.ZLTextModel;
import org.geometerplus.zlibrary2.ui.android.view.ZLAndroidPaintContext;
import org.geometerplus.zlibrary2.ui.android.view.ZLAndroidView;

import java.util.ArrayList;
import java.util.List;

public abstract class ZLTextView extends ZLAndroidView {
    private ZLTextModel model;
    private ZLTextWordCursor startCursor = new ZLTextWordCursor((ZLTextModel) null);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** the pages laid out, and the page area and font size they were laid out for */
    private List<Page> pages;
    private String laidOutFor;
    private float fontSize;
    private int currentPage;
    private ZLTextSimpleHighlighting selection;

    public static class PagePosition {
        public final int Total;

        PagePosition(int total) {
            Total = total;
        }
    }

    /** a laid-out page: an area and the word painted in it, for each word of the page */
    private static final class Page extends ZLTextPage {
        final List<String> Words = new ArrayList<>();

        ZLTextPosition start() {
            return TextElementMap.isEmpty() ? new ZLTextFixedPosition(0, 0, 0) : TextElementMap.get(0);
        }

        ZLTextPosition end() {
            if (TextElementMap.isEmpty()) {
                return start();
            }
            ZLTextElementArea last = TextElementMap.get(TextElementMap.size() - 1);
            return new ZLTextFixedPosition(last.ParagraphIndex, last.ElementIndex, Words.get(Words.size() - 1).length());
        }
    }

    protected ZLTextView(DocumentOptions documentOptions) {
        super(documentOptions);
    }

    public synchronized void setModel(ZLTextModel model) {
        this.model = model;
        startCursor = new ZLTextWordCursor(model);
        startCursor.moveTo(new ZLTextFixedPosition(0, 0, 0));
        currentPage = 0;
        selection = null;
        clearCaches();
    }

    public ZLTextModel getModel() {
        return model;
    }

    /** the start of the page shown */
    public ZLTextWordCursor getStartCursor() {
        return startCursor;
    }

    /** one page until the text is laid out on the first paint */
    public synchronized PagePosition pagePosition() {
        return new PagePosition(pages == null ? 1 : pages.size());
    }

    /** the start of a page, counted from 0 */
    public synchronized ZLTextPosition getPositionFromPage(int page) {
        if (pages == null) {
            return new ZLTextFixedPosition(0, 0, 0);
        }
        return pages.get(Math.max(0, Math.min(pages.size() - 1, page))).start();
    }

    public synchronized void clearCaches() {
        pages = null;
        laidOutFor = null;
    }

    /** Lays the text out again when the page area or the font size differ from the last layout. */
    private void layout(ZLPaintContext context) {
        fontSize = getDocumentOptions().getViewOptions().getTextStyleCollection().getBaseStyle().FontSizeOption.getValue()
                * ZLibrary.Instance().getDisplayDPI() / 160f;
        String area = context.getWidth() + "x" + context.getHeight() + "+" + context.getMarginLeft() + "+" + context.getMarginTop() + "@" + fontSize;
        if (model == null || area.equals(laidOutFor)) {
            return;
        }
        textPaint.setTextSize(fontSize);
        int lineHeight = Math.max(1, Math.round(fontSize * 1.25f));
        int linesPerPage = Math.max(1, context.getHeight() / lineHeight);
        float space = textPaint.measureText(" ");
        pages = new ArrayList<>();
        Page page = new Page();
        int line = 0;
        for (int p = 0; p < model.getParagraphsNumber(); p++) {
            String text = model.getParagraphText(p);
            List<Integer> starts = model.getWordStarts(p);
            float x = 0;
            for (int e = 0; e < starts.size(); e++) {
                String word = text.substring(starts.get(e), e + 1 < starts.size() ? starts.get(e + 1) - 1 : text.length());
                float width = textPaint.measureText(word);
                if (x > 0 && x + width > context.getWidth()) {
                    line++;
                    x = 0;
                }
                if (line == linesPerPage) {
                    pages.add(page);
                    page = new Page();
                    line = 0;
                }
                int left = context.getMarginLeft() + Math.round(x), top = context.getMarginTop() + line * lineHeight;
                page.TextElementMap.add(new ZLTextElementArea(p, e, 0, left, left + Math.round(width), top, top + lineHeight - 1));
                page.Words.add(word);
                x += width + space;
            }
            line++;
        }
        pages.add(page);
        laidOutFor = area;
        goToPage(pageOf(startCursor));
    }

    /** the last page that starts at or before the position */
    private int pageOf(ZLTextPosition position) {
        int page = 0;
        while (page + 1 < pages.size() && pages.get(page + 1).start().compareTo(position) <= 0) {
            page++;
        }
        return page;
    }

    private void goToPage(int page) {
        currentPage = page;
        startCursor.moveTo(pages.get(page).start());
    }

    private Page getPage(PageIndex pageIndex) {
        int page = currentPage + (pageIndex == PageIndex.next ? 1 : pageIndex == PageIndex.previous ? -1 : 0);
        return pages != null && page >= 0 && page < pages.size() ? pages.get(page) : null;
    }

    protected synchronized ZLTextPage getCurrentPage() {
        return getPage(PageIndex.current);
    }

    /** the word of the page shown at a point, from its start to its end, or null */
    protected synchronized ZLTextPosition[] getWordAt(int x, int y) {
        Page page = getPage(PageIndex.current);
        for (int i = 0; page != null && i < page.TextElementMap.size(); i++) {
            ZLTextElementArea area = page.TextElementMap.get(i);
            if (area.XStart <= x && x <= area.XEnd && area.YStart <= y && y <= area.YEnd) {
                return new ZLTextPosition[]{area, new ZLTextFixedPosition(area.ParagraphIndex, area.ElementIndex, page.Words.get(i).length())};
            }
        }
        return null;
    }

    protected ZLTextSimpleHighlighting getSelection() {
        return selection;
    }

    /** The selection is painted behind the text until another one, or none, is set. */
    protected synchronized void setSelection(ZLTextSimpleHighlighting selection) {
        this.selection = selection;
    }

    @Override
    public synchronized Location getCurrentLocation() {
        return ZLTextPositionWrapper.wrap(new ZLTextWordCursor(startCursor), currentPage);
    }

    @Override
    public void goToLocation(Location location) {
        synchronized (this) {
            startCursor.moveTo(ZLTextPositionWrapper.getPosition(location.getBookmark()));
            if (pages != null) {
                goToPage(pageOf(startCursor));
            }
        }
        invalidate();
    }

    @Override
    public Location getViewStart() {
        return getCurrentLocation();
    }

    @Override
    public synchronized Location getViewEnd() {
        Page page = getPage(PageIndex.current);
        return page == null ? getCurrentLocation() : ZLTextPositionWrapper.wrap(page.end(), currentPage);
    }

    @Override
    public Animation getAnimationType() {
        return Animation.none;
    }

    @Override
    public synchronized void preparePage(ZLPaintContext context, PageIndex pageIndex) {
        setContext(context);
        layout(context);
    }

    /** Painting the page shown tells the host which page that is, as a finished turn does. */
    @Override
    public synchronized void paint(ZLPaintContext context, PageIndex pageIndex) {
        preparePage(context, pageIndex);
        context.clear(new ZLColor(Color.WHITE));
        Page page = getPage(pageIndex);
        if (page == null) {
            return;
        }
        if (selection != null) {
            context.setFillColor(selection.getBackgroundColor());
            for (ZLTextElementArea area : page.TextElementMap) {
                if (area.compareTo(selection.getStartPosition()) >= 0 && area.compareTo(selection.getEndPosition()) < 0) {
                    context.fillRectangle(area.XStart, area.YStart, area.XEnd, area.YEnd);
                }
            }
        }
        textPaint.setColor(Color.BLACK);
        for (int i = 0; i < page.Words.size(); i++) {
            ZLTextElementArea area = page.TextElementMap.get(i);
            ((ZLAndroidPaintContext) context).getCanvas().drawText(page.Words.get(i), area.XStart, area.YStart + fontSize, textPaint);
        }
        if (pageIndex == PageIndex.current) {
            super.onScrollingFinished(PageIndex.current);
        }
    }

    /** After a turn the page turned to is the one shown. */
    @Override
    public void onScrollingFinished(PageIndex pageIndex) {
        synchronized (this) {
            if (getPage(pageIndex) != null && pageIndex != PageIndex.current) {
                goToPage(currentPage + (pageIndex == PageIndex.next ? 1 : -1));
            }
        }
        super.onScrollingFinished(pageIndex);
    }

    @Override
    public FooterArea getFooterArea() {
        return null;
    }

    @Override
    public synchronized boolean canScroll(PageIndex pageIndex) {
        return pageIndex == PageIndex.current || getPage(pageIndex) != null;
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
