/*
 * Renders pages of a document through an RMSDK Renderer into cached page bitmaps, and lets the
 * user select and edit highlights by touch. The renderer, the page container and the highlight
 * container are shared and guarded by one mutex. To build a page, preparePage moves the renderer
 * to the target screen, records its range, paints a bitmap (optionally as a gray negative) and
 * moves the renderer back; paint then draws that bitmap and the page's highlights. A long press
 * starts a background HighlightRunnable that applies finger moves every 170 ms until release
 * interrupts it and hands the highlight to onHighlightActive.
 */
package com.talmetix.biblosReader.inkbook.reader.plugin.adobe;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.Pair;

import com.talmetix.android.adobe.rmsdk.dpdoc.MouseEvent;
import com.talmetix.android.adobe.rmsdk.dpdoc.MouseLocationInfo;
import com.talmetix.android.adobe.rmsdk.dpdoc.Range;
import com.talmetix.android.adobe.rmsdk.dpdoc.Renderer;
import com.talmetix.android.adobe.rmsdk.dpdoc.dpdoc;
import com.talmetix.android.shared.receiver.BaseReceiver;
import com.talmetix.biblosReader.inkbook.reader.model.Callback;
import com.talmetix.biblosReader.inkbook.reader.model.Highlight;
import com.talmetix.biblosReader.inkbook.reader.options.DocumentOptions;

import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import org.geometerplus.fbreader.book.Location;
import org.geometerplus.zlibrary.core.util.ZLColor;
import org.geometerplus.zlibrary.core.view.ZLViewEnums;
import org.geometerplus.zlibrary2.core.view.ZLPaintContext;
import org.geometerplus.zlibrary2.core.view.ZLView;
import org.geometerplus.zlibrary2.ui.android.view.ZLAndroidPaintContext;
import org.geometerplus.zlibrary2.ui.android.view.ZLAndroidView;

/**
 * Abstract base view: subclasses supply onResetRenderer and the highlight and navigation hooks it
 * calls (onHighlightChange, onHighlightActive, onNavigateToURL).
 */
public abstract class AdobeView extends ZLAndroidView implements Renderer.OnRendererListener {
    public static final String TAG = AdobeView.class.getSimpleName();

    /**
     * May be null, either before setRenderer or while the renderer is taken out with takeRenderer;
     * most methods check for null under the mutex and do nothing.
     */
    protected Renderer renderer = null;
    /**
     * Created lazily by onInvalidate the first time the paint context is a ZLAndroidPaintContext.
     */
    protected AdobeViewTools.PageContainer pageContainer = null;
    protected Context context;
    /**
     * Lock for the renderer, the page container, the highlight container and the drag worker's
     * point stack. The renderer is stateful, so every call that moves or queries it must hold this
     * lock.
     */
    protected final Object mutex = new Object();
    private AdobeViewTools.HighlightContainer highlightContainer;
    private MouseLocationInfoHandler mouseLocationInfoHandler = null;
    /**
     * Copy of a highlight taken just before it is edited or selected; clearCurrentSelection puts
     * it back in place of the edited one.
     */
    private AdobeViewTools.Highlight highlightActive = null;
    /**
     * Worker for the most recent drag; the finger-move and release handlers expect a long press to
     * have created it.
     */
    private HighlightRunnable highlightRunnable;

    public AdobeView(Context context, DocumentOptions documentOptions) {
        super(documentOptions);
        this.context = context;
        highlightContainer = new AdobeViewTools.HighlightContainer();
    }

    /**
     * Hands the renderer out and nulls the field, so preparePage, paint and canScroll skip
     * rendering until returnRenderer or setRenderer puts one back.
     */
    public Renderer takeRenderer() {
        synchronized (mutex) {
            Renderer x = renderer;
            renderer = null;
            return x;
        }
    }

    /**
     * Frees the cached page data under the lock; the renderer field is left as it is.
     */
    public void release() {
        synchronized (mutex) {
            if (pageContainer != null)
                pageContainer.release();
        }
    }

    public void returnRenderer(Renderer renderer) {
        synchronized (mutex) {
            this.renderer = renderer;
        }
    }

    public void setRenderer(Renderer renderer) {
        synchronized (mutex) {
            this.renderer = renderer;
        }
    }

    @Override
    public ZLViewEnums.Animation getAnimationType() {
        return ZLViewEnums.Animation.none;
    }

    @Override
    public void reportRendererError(String message) {
    }

    /**
     * Called from onInvalidate while the mutex is held, after the page container has been reset;
     * the renderer passed in may be null.
     */
    protected abstract void onResetRenderer(Renderer renderer, ZLPaintContext context);

    /**
     * Internal navigation in document completed
     */
    @Override
    public void reportInternalNavigation() {
    }

    @Override
    public void requestRepaint(int leftTopX, int leftTopY, int rightBottomX, int rightBottomY) {
    }

    /**
     * Renders one cached page slot. The renderer always stays on the current screen between calls,
     * so this steps it forward or back by the slot's offset, captures the range and bitmap, and
     * then steps it back again.
     */
    @Override
    public void preparePage(ZLPaintContext context, ZLViewEnums.PageIndex pageIndex) {
        setContext(context);
        // Page preparation is switched off while a highlight drag is in progress, so the renderer
        // is not moved under the drag worker.
        if (!isPreparePageEnabled())
            return;
        synchronized (mutex) {
            if (renderer == null)
                return;

            // Builds the container on first use; this relies on onInvalidate succeeding for the
            // current context.
            if (pageContainer == null)
                onInvalidate();

            AdobeViewTools.Page page, pageOther;
            page = pageContainer.getPage(pageIndex);

            // A slot that is already valid, or a NULL slot (no page there), needs no work.
            if (page.isValid() || page.isNull())
                return;

            pageOther = pageContainer.getPage(ZLViewEnums.PageIndex.current);
            // The next page is rendered relative to the current one, so if the current page is not
            // ready yet it is built first instead.
            if (pageIndex == ZLViewEnums.PageIndex.next && !pageOther.isNull() && !pageOther.isReady())
                pageIndex = ZLViewEnums.PageIndex.current;

            page = pageContainer.getPage(pageIndex);

            // If the chosen slot has nothing to do, the previous slot is tried once; if that is
            // also NULL or ready, nothing is rendered on this call.
            if (page.isNull() || page.isReady()) {
                pageIndex = ZLViewEnums.PageIndex.previous;
                page = pageContainer.getPage(pageIndex);
                if (page.isNull() || page.isReady())
                    return;
            }

            // The page's index is its offset from the current screen and n counts the steps that
            // worked. For example, a previous slot with index -1 needs one previousScreen; if it
            // succeeds n is 1, which equals abs(-1), so the page is captured. An index of 0 takes
            // no steps and n of 0 still matches.
            int i, n = 0;
            if (pageIndex == ZLViewEnums.PageIndex.next) {
                for (i = 0; i < page.getIndex(); i++) {
                    if (renderer.nextScreen())
                        n++;
                    else
                        break;
                }
            } else if (pageIndex == ZLViewEnums.PageIndex.previous) {
                for (i = 0; i < Math.abs(page.getIndex()); i++) {
                    if (renderer.previousScreen())
                        n++;
                    else
                        break;
                }
            }

            // If the renderer hit the start or end before reaching the target, n falls short and
            // the page is not marked ready.
            if (n == Math.abs(page.getIndex())) {
                final com.talmetix.android.adobe.rmsdk.dpdoc.Location locationStart = renderer.getScreenBeginning();
                final com.talmetix.android.adobe.rmsdk.dpdoc.Location locationEnd = renderer.getScreenEnd();

                page.setRange(locationStart, locationEnd);
                // The page counts as ready only when the renderer reported both a start and an end
                // location.
                page.setReady(page.getLocationStart() != null && page.getLocationEnd() != null);

                if (page.isReady()) {
                    AdobeViewTools.PageConfig pageConfig = pageContainer.getPageConfig();
                    // The renderer paints into a temporary white bitmap of the configured page
                    // size, and the result is copied into the page's own bitmap.
                    Bitmap bitmap = Bitmap.createBitmap(pageConfig.getPageWidth(), pageConfig.getPageHeight(), Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(Color.WHITE);
                    renderer.paint(0, 0, bitmap.getWidth(), bitmap.getHeight(), bitmap);

                    // Any contrast option other than "defaultLight" gives a dark page.
                    final boolean invertColor = !getDocumentOptions().getValue("contrast").string.toString().equalsIgnoreCase("defaultLight");
                    if (invertColor) {
                        Bitmap invertedBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(invertedBitmap);
                        canvas.drawBitmap(bitmap, 0f, 0f, new Paint());
                        Paint pp = new Paint();
                        ColorMatrix matrix = new ColorMatrix();
                        // Saturation 0 turns each pixel gray. The second matrix then maps every
                        // channel c to 255 - c and keeps alpha, so a light gray of 200 becomes 55
                        // and white paper becomes black.
                        matrix.setSaturation(0.f);
                        ColorMatrix invertMatrix = new ColorMatrix(matrix);
                        invertMatrix.postConcat(new ColorMatrix(new float[]{
                                -1, 0, 0, 0, 255,
                                0, -1, 0, 0, 255,
                                0, 0, -1, 0, 255,
                                0, 0, 0, 1f, 0}));
                        pp.setColorFilter(new ColorMatrixColorFilter(invertMatrix));
                        new Canvas(page.getBitmap()).drawBitmap(invertedBitmap, 0, 0, pp);
                        invertedBitmap.recycle();
                    } else {
                        new Canvas(page.getBitmap()).drawBitmap(bitmap, 0f, 0f, new Paint());
                    }
                    bitmap.recycle();
                }
            }

            // Undoes exactly the n successful steps, so the renderer returns to the current
            // screen. The else branch also covers the current slot, where n is 0.
            if (pageIndex == ZLViewEnums.PageIndex.next) {
                for (i = 0; i < n; i++)
                    renderer.previousScreen();
            } else {
                for (i = 0; i < n; i++)
                    renderer.nextScreen();
            }
        }

        // Once the current page has been built, the base class is told the current position has
        // settled. This call is made outside the lock.
        if (pageIndex.equals(ZLViewEnums.PageIndex.current))
            super.onScrollingFinished(pageIndex);
    }

    /**
     * Draws only pages that preparePage could make valid. The background is cleared to white or
     * black to match the contrast option, then the page's highlights are drawn over the bitmap.
     */
    @Override
    public void paint(ZLPaintContext context, ZLViewEnums.PageIndex pageIndex) {
        AdobeViewTools.Page page;
        if (context instanceof ZLAndroidPaintContext) {
            synchronized (mutex) {
                if (renderer == null)
                    return;
            }

            preparePage(context, pageIndex);

            synchronized (mutex) {
                page = pageContainer.getPage(pageIndex);
                if (!page.isValid())
                    return;

                if (getDocumentOptions().getValue("contrast").string.toString().equalsIgnoreCase("defaultLight"))
                    getContext().clear(new ZLColor(Color.WHITE));
                else
                    getContext().clear(new ZLColor(Color.BLACK));

                ((ZLAndroidPaintContext) getContext()).drawBitmap(page.getBitmap(), 0f, 0f, new Paint());
            }

            // Inactive highlights take fresh geometry from the renderer before drawing. An active
            // highlight keeps the cursor position set by the drag worker.
            AdobeViewTools.HighlightDrawable hd = new AdobeViewTools.HighlightDrawable(AdobeView.this.context, context, getDocumentOptions().getViewOptions());
            for (AdobeViewTools.Highlight h : highlightContainer.subList(page)) {
                if (h.getStatus().equals(AdobeViewTools.Highlight.Status.INACTIVE)) {
                    synchronized (mutex) {
                        h.update(renderer);
                    }
                }
                hd.paint(h);
            }
        }
    }

    @Override
    public ZLView.FooterArea getFooterArea() {
        return null;
    }

    /**
     * Resets all cached pages against the current renderer, then lets the subclass react, before
     * the base class invalidates. Does nothing to the pages unless the context is an Android paint
     * context.
     */
    @Override
    protected void onInvalidate() {
        synchronized (mutex) {
            if (getContext() instanceof ZLAndroidPaintContext) {
                if (pageContainer == null)
                    pageContainer = new AdobeViewTools.PageContainer(getContext(), getDocumentOptions(), 1);
                if (pageContainer != null && renderer != null)
                    pageContainer.reset(getContext(), getDocumentOptions(), renderer);
                onResetRenderer(renderer, getContext());
            }
        }
        super.onInvalidate();
    }

    @Override
    public int getScrollbarFullSize() {
        return 0;
    }

    @Override
    public int getScrollbarThumbLength(ZLViewEnums.PageIndex index) {
        return 0;
    }

    @Override
    public int getScrollbarThumbPosition(ZLViewEnums.PageIndex index) {
        return 0;
    }

    @Override
    public boolean isScrollbarShown() {
        return false;
    }

    /**
     * Commits a page turn. Highlights on the page being left are deactivated, the cached slots are
     * shifted and the renderer moves one screen in the same direction, so it stays aligned with
     * the current slot. Any open selection is then cleared.
     */
    @Override
    public void onScrollingFinished(ZLViewEnums.PageIndex pageIndex) {
        if (renderer == null) {
            return;
        }

        synchronized (mutex) {
            final AdobeViewTools.Page page = getCurrentPage();
            for (AdobeViewTools.Highlight h : highlightContainer.subList(page))
                h.setStatus(AdobeViewTools.Highlight.Status.INACTIVE);
        }

        switch (pageIndex) {
            case current:
                break;
            case next:
                synchronized (mutex) {
                    // The move arguments for next and previous are mirror images, matching the
                    // single nextScreen or previousScreen that follows.
                    pageContainer.move(0, pageContainer.size());
                    renderer.nextScreen();
                }
                break;
            case previous:
                synchronized (mutex) {
                    pageContainer.move(pageContainer.size() - 1, 0);
                    renderer.previousScreen();
                }
                break;
        }
        clearCurrentSelection();
        super.onScrollingFinished(pageIndex);
    }

    /**
     * Needs a valid page; getViewStart and getViewEnd below only require that the page is not
     * NULL.
     */
    @Override
    public Location getCurrentLocation() {
        AdobeViewTools.Page page = getCurrentPage();
        return page.isValid() ? LocationWrapper.wrap(page.getLocationStart()) : null;
    }

    /**
     * Ends the first active highlight found and returns true; returns false if none is active,
     * which lets a single tap go on to other handling.
     */
    private boolean clearCurrentSelection() {
        synchronized (mutex) {
            Iterator<AdobeViewTools.Highlight> iterator = highlightContainer.iterator();

            while (iterator.hasNext()) {
                AdobeViewTools.Highlight h = iterator.next();
                if (!h.getStatus().equals(AdobeViewTools.Highlight.Status.ACTIVE))
                    continue;

                h.setStatus(AdobeViewTools.Highlight.Status.INACTIVE);

                // If the active one is the highlight being edited, it is replaced with the copy
                // saved before editing, which restores its earlier state. An active selection
                // without a saved copy is simply removed.
                if (highlightActive != null && highlightActive.getIndex() == h.getIndex()) {
                    highlightActive.setStatus(AdobeViewTools.Highlight.Status.INACTIVE);
                    highlightContainer.remove(h);
                    highlightContainer.add(highlightActive);
                } else {
                    highlightContainer.remove(h);
                }
                highlightActive = null;
                repaint();
                return true;
            }
        }
        return false;
    }

    /**
     * Locations that cannot be converted for the current document are ignored. The view is
     * invalidated in every case, so the cached pages are rebuilt around the new screen.
     */
    @Override
    public void goToLocation(Location location) {
        synchronized (mutex) {
            if (renderer != null) {
                com.talmetix.android.adobe.rmsdk.dpdoc.Location l = LocationWrapper.toLocation(renderer.getDocument(), location);
                if (l != null)
                    renderer.navigateToLocation(l);
            }
        }
        invalidate();
    }

    @Override
    public Location getViewStart() {
        AdobeViewTools.Page page = getCurrentPage();
        return !page.isNull() ? LocationWrapper.wrap(page.getLocationStart()) : null;
    }

    @Override
    public Location getViewEnd() {
        AdobeViewTools.Page page = getCurrentPage();
        return !page.isNull() ? LocationWrapper.wrap(page.getLocationEnd()) : null;
    }

    /**
     * Next or previous is allowed only while the renderer is not at the end or the beginning.
     * Without a renderer nothing scrolls.
     */
    @Override
    public boolean canScroll(ZLViewEnums.PageIndex pageIndex) {
        synchronized (mutex) {
            if (renderer == null)
                return false;

            switch (pageIndex) {
                case current:
                    return true;
                case next:
                    return !renderer.isAtEnd();
                case previous:
                    return !renderer.isAtBeginning();
            }
            return true;
        }
    }

    /**
     * Tries three things in order. First, pressing a handle of a highlight on the current page
     * starts a drag of that handle. Second, pressing inside an existing highlight only selects it
     * and returns false, so no drag follows. Third, otherwise the word under the finger becomes a
     * new active selection and is dragged.
     */
    @Override
    public boolean onFingerLongPress(int x, int y) {
        AdobeViewTools.Point point = new AdobeViewTools.Point(x, y, getContext());
        // Points that the Point helper marks invalid for this context are ignored.
        if (!point.isValid())
            return false;

        AdobeViewTools.Page page = pageContainer.getPage(ZLViewEnums.PageIndex.current);
        List<AdobeViewTools.Highlight> highlightList = highlightContainer.subList(page);
        for (AdobeViewTools.Highlight h : highlightList) {
            h.setContext(getContext());
            Highlight.Cursor cursor = h.getHandle(context, point);
            if (cursor != null) {
                // The copy is taken before the status and cursor change, so clearCurrentSelection
                // can restore the highlight as it was.
                highlightActive = h.clone();
                h.setStatus(AdobeViewTools.Highlight.Status.ACTIVE);
                h.setCursor(cursor);
                repaint();

                highlightRunnable = new HighlightRunnable(h);
                highlightRunnable.thread = new Thread(highlightRunnable);
                highlightRunnable.thread.start();
                onHighlightChange(h);
                return true;
            }
        }

        com.talmetix.android.adobe.rmsdk.dpdoc.Location location;
        synchronized (mutex) {
            // Tests for selectable content under the finger; a null result means there is nothing
            // to select.
            location = renderer.hitTest(x, y, EnumSet.of(dpdoc.HitTestFlags.HF_SELECT));
        }

        if (location == null)
            return false;

        for (AdobeViewTools.Highlight highlight : highlightList) {
            if (highlight.contains(location)) {
                highlightActive = highlight.clone();
                highlight.setStatus(AdobeViewTools.Highlight.Status.ACTIVE);
                repaint();
                return false;
            }
        }

        // All highlights on the page are deactivated before a new selection is made, so only one
        // highlight is active.
        for (AdobeViewTools.Highlight h : highlightList) {
            h.setStatus(AdobeViewTools.Highlight.Status.INACTIVE);
        }

        Range selectedRange;
        synchronized (mutex) {
            // Finds the word under the point, limited to the renderer's current page position.
            selectedRange = renderer.getWordBoundary(point.getX(), point.getY(), EnumSet.of(dpdoc.HitTestFlags.HF_SELECT, dpdoc.HitTestFlags.HF_FORCE), renderer.getCurrentLocation().getPagePosition(), false);
        }

        if (selectedRange != null) {
            final AdobeViewTools.Highlight highlight = new AdobeViewTools.Highlight(context, getContext(), Highlight.HighlightType.SELECTION, selectedRange.getBeginning(), selectedRange.getEnd());

            synchronized (mutex) {
                // Gets its on-screen geometry from the renderer before the first repaint.
                highlight.update(renderer);
            }

            highlight.setStatus(AdobeViewTools.Highlight.Status.ACTIVE);
            highlightContainer.add(highlight);
            repaint();

            highlightRunnable = new HighlightRunnable(highlight);
            highlightRunnable.thread = new Thread(highlightRunnable);
            highlightRunnable.thread.start();
            onHighlightChange(highlight);

            return true;
        }

        return false;
    }

    /**
     * Only queues the point; the worker thread applies it on its next wake-up.
     */
    @Override
    public boolean onFingerMoveAfterLongPress(int x, int y) {
        highlightRunnable.postMoveTo(x, y);
        return true;
    }

    @Override
    public boolean onFingerReleaseAfterLongPress(int x, int y) {
        // The final point is queued before the interrupt, so the worker's last update in its catch
        // block still applies the release position.
        highlightRunnable.postMoveTo(x, y);
        highlightRunnable.getThread().interrupt();
        onHighlightActive(highlightRunnable.getHighlight(), new HighlightActiveCallback());
        return true;
    }

    /**
     * A tap while a selection is open only closes it. Otherwise, links are tried before
     * highlights, and anything left goes to the base class.
     */
    @Override
    public boolean onFingerSingleTap(int x, int y) {
        if (clearCurrentSelection())
            return true;

        AdobeViewTools.Point point = new AdobeViewTools.Point(x, y, getContext());
        if (!point.isValid())
            return false;

        // The handler must exist before handleEvent, because navigateToURL and
        // reportMouseLocationInfo deliver their results to it. The flags are read right after, so
        // only callbacks made before handleEvent returns decide the outcome.
        mouseLocationInfoHandler = new MouseLocationInfoHandler();
        synchronized (mutex) {
            renderer.handleEvent(new MouseEvent(point.getX(), point.getY()));
        }

        if (mouseLocationInfoHandler.isHandleExternalLink() || mouseLocationInfoHandler.isHandleInternalLink()) {
            return true;
        }
        // Dropped when no link was hit, so later renderer reports are ignored.
        mouseLocationInfoHandler = null;

        com.talmetix.android.adobe.rmsdk.dpdoc.Location location;
        synchronized (mutex) {
            // Uses the event hit-test flag this time, not the selection flag, to find the location
            // under the tap.
            location = renderer.hitTest(point.getX(), point.getY(), EnumSet.of(dpdoc.HitTestFlags.HF_EVENT));
        }

        AdobeViewTools.Page page = getCurrentPage();
        if (page.isNull())
            return super.onFingerSingleTap(x, y);

        List<AdobeViewTools.Highlight> highlightList = highlightContainer.subList(page);
        if (location != null) {
            AdobeViewTools.Highlight highlight = null;
            boolean toBreak = false;
            synchronized (mutex) {
                for (AdobeViewTools.Highlight h : highlightList) {
                    if (h.contains(location)) {
                        h.setContext(getContext());
                        toBreak = true;
                        highlight = h;
                        break;
                    }
                }
            }

            // A tap inside a highlight hands that highlight to onHighlightActive. The callback
            // re-enables page preparation and closes any selection afterwards.
            if (toBreak) {
                onHighlightActive(highlight, new HighlightActiveCallback());
                return true;
            }
        }

        return super.onFingerSingleTap(x, y);
    }

    @Override
    public void navigateToURL(String url, String target) {
        // Relies on onFingerSingleTap having set the handler before the renderer calls back.
        mouseLocationInfoHandler.onNavigateToLocation(url, target);
    }

    @Override
    public void reportMouseLocationInfo(MouseLocationInfo mouseLocationInfo) {
        MouseLocationInfoHandler handler = mouseLocationInfoHandler;
        if (handler != null)
            handler.onResult(mouseLocationInfo);
    }

    /**
     * Returns the NULL page sentinel instead of null when no container exists yet, so callers can
     * call isNull or isValid directly.
     */
    public AdobeViewTools.Page getCurrentPage() {
        synchronized (mutex) {
            return pageContainer != null ? pageContainer.getPage(ZLViewEnums.PageIndex.current) : AdobeViewTools.Page.NULL;
        }
    }

    /**
     * Run when the subclass has finished with an active highlight. It undoes the pause set by the
     * drag worker and closes the selection.
     */
    class HighlightActiveCallback implements Callback {

        @Override
        public void onFinished() {
            synchronized (mutex) {
                AdobeView.this.setIsPreparePageEnabled(true);
            }
            clearCurrentSelection();
        }
    }

    /**
     * Expects LocationWrapper locations and returns -1 if either is null. The highlight is always
     * stored, but the view repaints only when its start or end falls inside the current ready
     * page. The return value is the highlight's index.
     */
    @Override
    public int addHighlight(Highlight.HighlightType type, Location start, Location end) {
        LocationWrapper locationStart = (LocationWrapper) start;
        LocationWrapper locationEnd = (LocationWrapper) end;

        if (locationStart == null || locationEnd == null)
            return -1;

        AdobeViewTools.Highlight highlight = new AdobeViewTools.Highlight(context, getContext(), type, locationStart.getLocation(), locationEnd.getLocation());
        synchronized (mutex) {
            highlightContainer.add(highlight);
        }

        AdobeViewTools.Page page = getCurrentPage();
        if (page != null && page.isReady()) {
            if (LocationWrapper.contains(page.getLocationStart(), page.getLocationEnd(), highlight.getLocationStart()) ||
                    LocationWrapper.contains(page.getLocationStart(), page.getLocationEnd(), highlight.getLocationEnd()))
                repaint();
        }
        return highlight.getIndex();
    }

    /**
     * Refreshes the highlight's geometry from the renderer before returning it; returns null if no
     * highlight has this index.
     */
    @Override
    public Highlight getHighlight(int index) {
        synchronized (mutex) {
            for (AdobeViewTools.Highlight h : highlightContainer) {
                if (h.getIndex() == index) {
                    h.update(renderer);
                    return h;
                }
            }
        }
        return null;
    }

    /**
     * Makes the highlight with this index the only active one and saves a copy of it. Repaints
     * only if the saved active highlight touches the current page.
     */
    @Override
    public void setHighlight(int index) {
        synchronized (mutex) {
            for (AdobeViewTools.Highlight h : highlightContainer) {
                if (h.getIndex() == index) {
                    highlightActive = h.clone();
                    h.setStatus(AdobeViewTools.Highlight.Status.ACTIVE);
                } else {
                    h.setStatus(AdobeViewTools.Highlight.Status.INACTIVE);
                }
            }

            if (highlightActive != null) {
                AdobeViewTools.Page page = getCurrentPage();
                if (page.isValid()) {
                    if (LocationWrapper.contains(page.getLocationStart(), page.getLocationEnd(), highlightActive.getLocationStart()) ||
                            LocationWrapper.contains(page.getLocationStart(), page.getLocationEnd(), highlightActive.getLocationEnd()))
                        repaint();
                }
            }
        }
    }

    /**
     * Removes the first highlight with this index and forgets the saved copy if it belongs to it.
     * The loop stops right after removal, so it never keeps going over the changed container.
     */
    @Override
    public void removeHighlight(int index) {
        synchronized (mutex) {
            for (AdobeViewTools.Highlight h : highlightContainer) {
                if (h.getIndex() == index) {
                    highlightContainer.remove(h);
                    if (highlightActive != null && highlightActive.getIndex() == h.getIndex())
                        highlightActive = null;

                    AdobeViewTools.Page page = getCurrentPage();
                    if (page.isValid()) {
                        if (LocationWrapper.contains(page.getLocationStart(), page.getLocationEnd(), h.getLocationStart()) ||
                                LocationWrapper.contains(page.getLocationStart(), page.getLocationEnd(), h.getLocationEnd()))
                            repaint();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Collects the renderer's response to one tap. navigateToURL marks an external link, and a
     * report with a link URL or a pointer cursor marks an internal one. The first of these to
     * arrive wins.
     */
    class MouseLocationInfoHandler implements BaseReceiver.Handler<MouseLocationInfo> {
        private boolean handleExternalLink = false;
        private boolean handleInternalLink = false;

        public boolean isHandleExternalLink() {
            return handleExternalLink;
        }

        public boolean isHandleInternalLink() {
            return handleInternalLink;
        }

        public void onNavigateToLocation(String url, String relPath) {
            handleExternalLink = true;
            // The URL goes to the subclass; the target argument is not used.
            AdobeView.this.onNavigateToURL(url);
        }

        public void onResult(MouseLocationInfo mouseLocationInfo) {
            if (!handleExternalLink && !handleInternalLink) {
                if (!TextUtils.isEmpty(mouseLocationInfo.getLinkURL()) ||
                        mouseLocationInfo.getCursorType().equals(dpdoc.CursorType.CT_POINTER)) {
                    handleInternalLink = true;
                    synchronized (mutex) {
                        if (AdobeView.this.pageContainer != null) {
                            // After an internal link the renderer has moved, so every cached page
                            // is reset and the view is invalidated to rebuild from the new screen.
                            AdobeView.this.pageContainer.reset(getContext(), getDocumentOptions(), AdobeView.this.renderer);
                        }
                    }
                    invalidate();
                }
            }
        }
    }

    /**
     * Background worker for one drag. Finger positions are pushed onto a stack under the mutex,
     * and the worker moves the highlight's cursor to the newest one about every 170 ms.
     */
    class HighlightRunnable implements Runnable {
        final String TAG = HighlightRunnable.class.getSimpleName();
        private AdobeViewTools.Highlight highlight;
        private Stack<Pair<Integer, Integer>> pointStack = new Stack<>();
        /**
         * Set by the creator before start and again inside run. It is volatile so that isRunning
         * on another thread sees the change to null when the worker exits.
         */
        private volatile Thread thread = null;

        public HighlightRunnable(AdobeViewTools.Highlight highlight) {
            this.highlight = highlight;
        }

        public AdobeViewTools.Highlight getHighlight() {
            return highlight;
        }

        public Thread getThread() {
            return thread;
        }

        public boolean isRunning() {
            Thread current = thread;
            return current != null && !current.isInterrupted();
        }

        void postMoveTo(int x, int y) {
            synchronized (mutex) {
                pointStack.add(new Pair<>(x, y));
            }
        }

        /**
         * Turns off page preparation for the whole drag so preparePage does not move the renderer
         * while cursors are being moved. It is switched back on only by HighlightActiveCallback.
         */
        @Override
        public void run() {
            thread = Thread.currentThread();

            synchronized (mutex) {
                AdobeView.this.setIsPreparePageEnabled(false);
            }

            while (true) {
                try {
                    // An interrupt from the release handler ends the loop, after one last update
                    // for the final queued point.
                    Thread.sleep(170L, 0);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    update();
                    thread = null;
                    return;
                }
                update();
            }
        }

        /**
         * Only the newest point is used and older ones are dropped, so a burst of moves becomes a
         * single cursor move per wake-up. A cycle with no new points does nothing.
         */
        private void update() {
            Pair<Integer, Integer> pair = null;
            synchronized (mutex) {
                if (!pointStack.isEmpty())
                    pair = pointStack.pop();
                pointStack.clear();
            }

            if (pair != null) {
                AdobeViewTools.Point point = new AdobeViewTools.Point(pair.first, pair.second, getContext());
                if (point.isValid()) {
                    synchronized (mutex) {
                        // Moves the grabbed cursor under the lock, because it asks the renderer
                        // for positions. The repaint and the change notice follow outside the
                        // lock.
                        highlight.moveCursorTo(point, renderer);
                    }

                    AdobeView.this.repaint();
                    onHighlightChange(highlight);
                }
            }
        }
    }
}
