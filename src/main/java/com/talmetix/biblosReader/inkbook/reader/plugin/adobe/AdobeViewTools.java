/*
 * Provides helper types for a paged document view driven by a dpdoc Renderer. PageConfig records
 * the options and view size that pages are laid out from, and PageContainer keeps preallocated
 * page bitmaps with the current page in the middle. Point and Rect convert between view
 * coordinates and page coordinates by subtracting or adding the paint context margins. Highlight
 * holds a text range as two Locations plus the boxes the renderer reports for it, and moveCursorTo
 * grows or shrinks those boxes as a handle is dragged. HighlightDrawable fills the boxes in a
 * colour chosen by type and draws handles for an active highlight, while HighlightContainer picks
 * the highlights whose start or end falls within a page. Boxes are kept in page coordinates and
 * are shifted by the margins only when painted or returned as a bounding box.
 */
package com.talmetix.biblosReader.inkbook.reader.plugin.adobe;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.RectF;

import com.talmetix.android.adobe.rmsdk.dpdoc.Location;
import com.talmetix.android.adobe.rmsdk.dpdoc.Range;
import com.talmetix.android.adobe.rmsdk.dpdoc.RangeInfo;
import com.talmetix.android.adobe.rmsdk.dpdoc.Renderer;
import com.talmetix.android.adobe.rmsdk.dpdoc.dpdoc;
import com.talmetix.biblosReader.R;
import com.talmetix.biblosReader.inkbook.reader.options.DocumentOptions;
import com.talmetix.biblosReader.inkbook.reader.ui.widget.PaintContextUtil;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.ListIterator;

import org.geometerplus.fbreader.fbreader.options.ViewOptions;
import org.geometerplus.zlibrary.core.util.ZLColor;
import org.geometerplus.zlibrary.core.view.ZLViewEnums;
import org.geometerplus.zlibrary2.core.view.SelectionCursor;
import org.geometerplus.zlibrary2.core.view.ZLPaintContext;

public class AdobeViewTools {
    /**
     * Captures the option values, view size, margins and paging mode that pages are laid out from;
     * equals compares them field by field.
     */
    public static class PageConfig {
        private String colorProfile;
        private int fontSize;
        private String font_face;
        private boolean font_face_from_css;
        private dpdoc.PagingMode pagingMode;
        private int page_height;
        private int page_width;
        private int margin_left;
        private int margin_top;

        private int line_height;

        /**
         * Reads font_size, interlines, contrast and font_face from DocumentOptions; with no
         * renderer, as when PageContainer is first built, the paging mode defaults to
         * PM_HARD_PAGES.
         */
        public PageConfig (ZLPaintContext zlPaintContext, DocumentOptions documentOptions, Renderer renderer) {
            this.fontSize = documentOptions.getValue("font_size").data;
            this.margin_left = zlPaintContext.getMarginLeft();
            this.margin_top = zlPaintContext.getMarginTop();
            this.page_height = zlPaintContext.getHeight();
            this.page_width = zlPaintContext.getWidth();
            this.colorProfile = (String)documentOptions.getValue("contrast").string;
            this.line_height = documentOptions.getValue("interlines").data;
            this.font_face = (String)documentOptions.getValue("font_face").string;
            // True whenever a font face option is set at all, and compared on its own in equals
            // besides the face name.
            this.font_face_from_css = font_face != null;
            this.pagingMode = renderer != null ? renderer.getPagingMode() : dpdoc.PagingMode.PM_HARD_PAGES;
        }

        public int getFontSize () {
            return fontSize;
        }

        public int getMarginLeft () {
            return margin_left;
        }

        public int getMarginTop () {
            return margin_top;
        }

        public int getPageWidth () {
            return page_width;
        }

        public int getPageHeight () {
            return page_height;
        }

        @Override
        public boolean equals(Object other) {
            // Object.equals is identity, so this is only a shortcut for the same instance.
            if (super.equals(other))
                return true;

            if(other instanceof PageConfig) {
                PageConfig config = (PageConfig)other;
                // Equal only when every listed field matches; the colour profile and font face
                // compare ignoring case, and a null font face equals only another null font face.
                return !(this.getMarginTop() != config.getMarginTop() ||
                        this.getMarginLeft() != config.getMarginLeft() ||
                        this.getFontSize() != config.getFontSize() ||
                        this.getPageHeight() != config.getPageHeight() ||
                        this.getPageWidth() != config.getPageWidth() ||
                        !this.colorProfile.equalsIgnoreCase(config.colorProfile) ||
                        this.line_height != config.line_height ||
                        this.font_face_from_css != config.font_face_from_css ||
                        !(this.font_face == null ? config.font_face == null : this.font_face.equalsIgnoreCase(config.font_face)) ||
                        !this.pagingMode.equals(config.pagingMode));
            }
            return false;
        }
    }

    /**
     * Holds a point in view coordinates together with the margins of the paint context at
     * construction time; getX and getY give page coordinates, e.g. x=130 with marginLeft=30 gives
     * 100.
     */
    public static class Point implements Comparable<Point>{
        private int x;
        private int y;
        private int marginTop, marginLeft;
        public Point (int x, int y, ZLPaintContext zlPaintContext) {
            this.x = x;
            this.y = y;
            this.marginTop = zlPaintContext.getMarginTop();
            this.marginLeft = zlPaintContext.getMarginLeft();
        }

        /**
         * False when the point lies in the left or top margin, since its page coordinate is then
         * negative.
         */
        public boolean isValid() {
            return (getX() >= 0 && getY() >= 0);
        }

        public int getX() {
            return x-marginLeft;
        }
        public int getY() {
            return y-marginTop;
        }

        @Override
        public String toString () {
            return "x=" + getX() + ", y=" + getY();
        }

        @Override
        public int compareTo(Point other) {
            if (this.getY() > other.getY()) {
                return 1;
            }else if (this.getY() < other.getY()) {
                return -1;
            } else {
                if (this.getX() > other.getX()) {
                    return 1;
                }else if (this.getX() < other.getX()) {
                    return -1;
                }else {
                    return 0;
                }
            }
        }

    }

    /**
     * Wraps a rectangle in page coordinates and shifts it by the paint context margins,
     * since the UI expects coordinates of the full page.
     */
    static class Rect {

        private android.graphics.Rect rect;

        private int left, top;

        public Rect (android.graphics.Rect rect, ZLPaintContext zlPaintContext) {
            this.rect = rect;
            this.left = zlPaintContext.getMarginLeft();
            this.top = zlPaintContext.getMarginTop();
        }

        /**
         * Builds a new rectangle so the wrapped one stays in page coordinates; e.g. raw left 10
         * with a left margin of 30 gives 40. A null rectangle gives null.
         */
        public android.graphics.Rect getRect() {
            if(rect != null)
                return new android.graphics.Rect(rect.left+left, rect.top+top, rect.right+left, rect.bottom+top);
            return null;
        }

        public android.graphics.Rect getRaw() {
            return rect;
        }
    }

    /**
     * One slot in PageContainer: a bitmap to render into, its offset from the current page and the
     * Location range it shows. getPage treats a slot that is not ready as free to fill.
     */
    public static class Page {

        private Bitmap bitmap;
        private int index;
        private Location start;
        private Location end;

        private boolean ready = false;

        /**
         * Sentinel returned by PageContainer.getPage when no slot fits; isNull is true for it, so
         * isValid is always false.
         */
        static Page NULL = new Page() {
            @Override
            public boolean isNull() {
                return true;
            }
        };

        private Page() {
            bitmap = null;
        }

        /**
         * Recycles the bitmap to free its pixel memory; getBitmap then returns null until
         * PageContainer.reset allocates a new one.
         */
        private void release () {
            ready = false;
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
            start = null;
            end = null;
        }

        public Location getLocationStart () {
            return start;
        }

        public Location getLocationEnd () {
            return end;
        }

        public void setRange (Location start, Location end) {
            this.start = start;
            this.end = end;
        }

        public Bitmap getBitmap () {
            return bitmap;
        }

        public boolean isReady () {
            return ready;
        }

        public void setReady (boolean ready) {
            this.ready = ready;
        }

        public int getIndex () {
            return index;
        }

        public boolean isValid () {
            return (!isNull() && isReady());
        }

        public boolean isNull () {
            return false;
        }
    }

    /**
     * Holds 2*capacity+1 page slots with the current page in the middle; e.g. capacity 2 gives 5
     * slots, the centre at list index 2 and page offsets -2 to 2.
     */
    public static class PageContainer extends ArrayList<Page> {

        private PageConfig pageConfig;

        public PageContainer (ZLPaintContext zlPaintContext, DocumentOptions documentOptions, int capacity) {
            capacity = capacity * 2 + 1;
            for (int i = 0 ; i < capacity; i++) {
                this.add(new Page());
            }
            // Allocates the first bitmaps at the view size; the renderer is null here, so
            // PageConfig falls back to PM_HARD_PAGES.
            reset(zlPaintContext, documentOptions, null);
        }

        private void resetPageIndex () {
            // Each slot's index is its offset from the centre, negative for pages before the
            // current one and 0 for the current one.
            int centerIndex = getCurrentPageIndex();
            for (int i = 0; i < this.size(); i++) {
                get(i).index = i - centerIndex;
            }
        }

        public PageConfig getPageConfig () {
            return pageConfig;
        }

        /**
         * Takes a new config snapshot and gives every slot a fresh ARGB_8888 bitmap at the page
         * size in it; each slot also loses its range and ready flag.
         */
        public void reset(ZLPaintContext zlPaintContext, DocumentOptions documentOptions, Renderer renderer) {
            this.pageConfig = new PageConfig(zlPaintContext, documentOptions, renderer);
            for (Page page : this) {
                page.release();
                page.bitmap = Bitmap.createBitmap(pageConfig.getPageWidth(), pageConfig.getPageHeight(), Bitmap.Config.ARGB_8888);
            }
            // Asks for collection after the old bitmaps were recycled; the VM may ignore it.
            System.gc();
            resetPageIndex();
        }

        private int getCurrentPageIndex() {
            // Middle slot by integer division: 2 for 5 slots, and also 2 for 6.
            return (this.size() - 1)/2;
        }

        /**
         * current always gives the middle slot, ready or not. next and previous scan outward from
         * the centre and return the nearest slot not yet ready, so a rendered page is not
         * overwritten. If every slot on that side is ready, or for any other index, Page.NULL
         * comes back.
         */
        public Page getPage(ZLViewEnums.PageIndex pageIndex) {
            int centerIndex = getCurrentPageIndex();
            switch (pageIndex) {
                case current:
                    return this.get(centerIndex);
                case next:
                    for (int index = centerIndex+1; index < this.size(); index++) {
                        Page page = this.get(index);
                        if (!page.isReady())
                            return page;
                    }
                    break;
                case previous:
                    for (int index = centerIndex-1; index > -1; index--) {
                        Page page = this.get(index);
                        if (!page.isReady())
                            return page;
                    }
                    break;
                default:
                    break;
            }
            return Page.NULL;
        }

        /**
         * Moves a slot to a new position and clears its ready flag and range so its bitmap can
         * take a new page; destination is clamped to the list size after removal. E.g. with 5
         * slots, move(0, 4) puts the furthest previous slot at the far next end and recomputes
         * every offset.
         */
        public void move (int source, int destination) {
            Page page = remove(source);
            page.setReady(false);
            page.setRange(null, null);
            add(Math.min(destination, this.size()), page);
            resetPageIndex();
        }

        /**
         * Recycles every bitmap; reset must run before the slots can render again.
         */
        public void release() {
            for (Page page: this) {
                if (page != null)
                    page.release();
            }
            System.gc();
        }
    }

    /**
     * A text range between two Locations plus the boxes the renderer gives for it in page
     * coordinates. cursor names the end being dragged, and ACTIVE status makes HighlightDrawable
     * draw handles.
     */
    static class Highlight implements com.talmetix.biblosReader.inkbook.reader.model.Highlight {
        static final int INVALID_INDEX = -1;

        enum Status {ACTIVE, INACTIVE};
        public static final String TAG = Highlight.class.getSimpleName();
        private Highlight.Status status = Highlight.Status.INACTIVE;
        private Cursor cursor = Cursor.END;

        private Location location_start, location_end;
        private List<RectF> rectFList = new ArrayList<>();
        private int index = INVALID_INDEX;
        private ZLPaintContext zlPaintContext;
        private HighlightType highlightType;
        /**
         * Shared by all instances; each constructor call increments it and takes the new value as
         * its index, so the first index is 1.
         */
        static int counter = 0;
        private Context context;
        public Highlight (Context context, ZLPaintContext zlPaintContext, HighlightType highlightType, Location location_start, Location location_end) {
            this.zlPaintContext = zlPaintContext;
            this.location_start = location_start;
            this.location_end = location_end;
            this.highlightType = highlightType;

            counter++;
            this.index = counter;
            this.context = context;
        }

        @Override
        public Highlight clone() {
            Highlight highlight = new Highlight(context, zlPaintContext, highlightType, location_start, location_end);
            highlight.cursor = this.cursor;
            highlight.status = this.status;
            highlight.rectFList = new ArrayList<>(rectFList);
            highlight.index = index;
            highlight.highlightType = highlightType;
            return highlight;
        }

        /**
         * Before means above the first box, or left of it within that box's rows; with no boxes,
         * no point is before.
         */
        public boolean isBefore (Point point) {
            if (rectFList.isEmpty())
                return false;
            RectF rectF = rectFList.get(0);
            return (point.getY() < rectF.top) || (point.getX() < rectF.left && point.getY() >= rectF.top && point.getY() <= rectF.bottom);
        }

        /**
         * After means below the last box, or right of it within that box's rows; with no boxes, no
         * point is after.
         */
        public boolean isAfter (Point point) {
            if (rectFList.isEmpty())
                return false;
            RectF rectF = rectFList.get(rectFList.size() - 1);
            return (point.getY() > rectF.bottom) || (point.getX() > rectF.right && point.getY() >= rectF.top && point.getY() <= rectF.bottom);
        }

        public boolean contains (Location location) {
            // Strict on both ends, so the start and end Locations themselves are not contained.
            return location_start.compareTo(location) < 0 && location_end.compareTo(location) > 0;
        }

        public void setContext (ZLPaintContext zlPaintContext) {
            this.zlPaintContext = zlPaintContext;
        }

        @Override
        public android.graphics.Rect getBoundingBox() {
            if(!rectFList.isEmpty()) {
                android.graphics.Rect boundingRect;
                float left = Float.MAX_VALUE, right = Float.MIN_VALUE, top = Float.MAX_VALUE, bottom = Float.MIN_VALUE;
                for (RectF rectF : rectFList) {
                    left = Math.min(left, rectF.left);
                    right = Math.max(right, rectF.right);
                    top = Math.min(top, rectF.top);
                    bottom = Math.max(bottom, rectF.bottom);
                }
                boundingRect = new android.graphics.Rect((int)left, (int)top, (int)right, (int)bottom);
                return new Rect(boundingRect, zlPaintContext).getRect();
            } else{
                return null;
            }
        }

        @Override
        public HighlightType getType() {
            return highlightType;
        }

        @Override
        public org.geometerplus.fbreader.book.Location getStart() {
            return LocationWrapper.wrap(location_start);
        }

        @Override
        public org.geometerplus.fbreader.book.Location getEnd() {
            return LocationWrapper.wrap(location_end);
        }

        /**
         * Hit zones are sized from the cursor bitmap: one bitmap wide and high, centred under the
         * end strip's bottom-right corner, and the same above the start strip's top-left corner.
         * E.g. a 40x40 bitmap and an end box with right=200 and bottom=100 give 180..220 by
         * 100..140. The end zone is tested first and wins where the zones overlap; null when
         * neither is hit.
         */
        public Cursor getHandle(Context context, Point point) {
            // Decoded from resources on each call, only to read its size.
            Bitmap cursor = BitmapFactory.decodeResource(context.getResources(), R.drawable.selection_cursor_bottom);
            int marginLeft = (cursor.getWidth()/2);
            int marginTop = (cursor.getHeight()/2);
            RectF rectEnd = getRectEnd();
            if (rectEnd != null) {
                RectF rectF1 = new RectF(
                        rectEnd.right - marginLeft,
                        rectEnd.bottom,
                        rectEnd.right + marginLeft,
                        rectEnd.bottom + marginTop * 2
                );

                if (rectF1.contains(point.getX(), point.getY()))
                    return Cursor.END;
            }
            RectF rectStart = getRectStart();
            if (rectStart != null) {
                RectF rectF1 = new RectF(
                        rectStart.left - marginLeft,
                        rectStart.top - marginTop * 2,
                        rectStart.left + marginLeft,
                        rectStart.top
                );

                if (rectF1.contains(point.getX(), point.getY()))
                    return Cursor.START;
            }
            return null;
        }

        @Override
        public Cursor getHandle(float x, float y) {
            Point point = new Point((int) x, (int) y, zlPaintContext);

            if(point.isValid())
                return getHandle(context, point);
            return null;
        }

        @Override
        public PointF getStartPoint() {
            if(new Point((int)getRectStart().centerX(), (int)getRectStart().centerY(), zlPaintContext).compareTo(
                    new Point((int)getRectEnd().centerX(), (int)getRectEnd().centerY(), zlPaintContext)) < 0)
                return new PointF(getRectStart().left, getRectStart().top);
            else
                return new PointF(getRectEnd().left, getRectEnd().top);
        }

        @Override
        public PointF getEndPoint() {
            if(new Point((int)getRectStart().centerX(), (int)getRectStart().centerY(), zlPaintContext).compareTo(
                    new Point((int)getRectEnd().centerX(), (int)getRectEnd().centerY(), zlPaintContext)) < 0)
                return new PointF(getRectEnd().right, getRectEnd().bottom);
            else
                return new PointF(getRectStart().left, getRectStart().bottom);
        }

        /**
         * A 20-pixel-wide strip at the left edge of the first box, used as the start handle's
         * anchor; it is a copy, so the list is not changed.
         */
        public RectF getRectStart() {
            if(rectFList.isEmpty())
                return null;
            RectF leftRect = new RectF(rectFList.get(0));
            leftRect.right = leftRect.left+20;

            return leftRect;
        }

        /**
         * A 20-pixel-wide strip at the right edge of the last box, used as the end handle's
         * anchor; also a copy.
         */
        public RectF getRectEnd() {
            if(rectFList.isEmpty())
                return null;
            RectF rightRect = new RectF(rectFList.get(rectFList.size()-1));
            rightRect.left = rightRect.right-20;

            return rightRect;
        }

        public Status getStatus() {
            return status;
        }

        @Override
        public int getIndex() {
            return index;
        }

        public Cursor getCursor () {
            return cursor;
        }

        public void setCursor(Cursor handle) {
            this.cursor = handle;
        }

        public Location getLocationStart() {
            return location_start;
        }

        public Location getLocationEnd() {
            return location_end;
        }

        public void setStatus(Highlight.Status status) {
            this.status = status;
        }

        /**
         * Replaces the boxes with the ones the renderer reports for the current range; when it
         * returns null the old boxes stay.
         */
        public void update(Renderer renderer) {
            RangeInfo rangeInfo = renderer.getRangeInfo(location_start, location_end);
            if (null != rangeInfo) {
                rectFList = rangeInfo.getBoxList();
            }
        }

        public List<RectF> getBoxList() {
            return rectFList;
        }

        /**
         * Snaps the point to the word under it and moves the dragged end to that word's boundary,
         * editing the box list in place rather than asking for the whole range again. If the
         * dragged end crosses the fixed end, the two swap: the old fixed end becomes the new
         * moving boundary's partner, the cursor flips and the boxes are rebuilt from the new
         * range. When no word is hit, or the renderer gives no boxes, nothing changes.
         */
        public void moveCursorTo(Point point, Renderer renderer) {
            // The point must already be in page coordinates; the hit test uses HF_SELECT and
            // HF_FORCE at the current page position.
            Range range = renderer.getWordBoundary(point.getX(), point.getY(), EnumSet.of(dpdoc.HitTestFlags.HF_SELECT, dpdoc.HitTestFlags.HF_FORCE), renderer.getCurrentLocation().getPagePosition(), false);
            if (null != range) {
                if (getCursor().equals(Cursor.END)) {
                    // Dragging the end handle above or before the first box crosses the start: the
                    // range becomes hit word to old start, and the cursor becomes START.
                    if (isBefore(point)) {
                        RangeInfo rangeInfo = renderer.getRangeInfo(range.getBeginning(), location_start);
                        if (rangeInfo != null && !rangeInfo.getBoxList().isEmpty()) {
                            setCursor(Cursor.START);
                            rectFList = rangeInfo.getBoxList();
                            location_end = location_start;
                            location_start = range.getBeginning();
                        }
                    } else {
                        // c compares the hit word's end with the current end: positive extends
                        // forward, negative shrinks back, zero changes nothing.
                        int i, c = range.getEnd().compareTo(location_end);
                        if (c > 0) {
                            RangeInfo rangeInfo = renderer.getRangeInfo(location_end, range.getEnd());
                            if (rangeInfo != null && !rangeInfo.getBoxList().isEmpty()
                            ) {
                                RectF rectF1 = rangeInfo.getBoxList().get(0);
                                RectF rectF2 = rectFList.get(rectFList.size() - 1);
                                // Boxes whose top and bottom match within 1e-6 are on the same
                                // line; the last old box is then widened to the first new box's
                                // right edge, and i=1 skips that new box so the line is not
                                // covered twice.
                                if (Math.abs(rectF2.bottom - rectF1.bottom) < 0.000001 &&  Math.abs(rectF2.top - rectF1.top) < 0.000001) {
                                    rectF2.right = rectF1.right;
                                    i = 1;
                                } else i = 0;
                                if (i < rangeInfo.getBoxList().size())
                                    rectFList.addAll(rangeInfo.getBoxList().subList(i, rangeInfo.getBoxList().size()));
                                location_end = range.getEnd();
                            }
                        } else if (c < 0) {
                            // The range from the hit word's beginning to the old end has, as its
                            // first box, the line where the selection now stops.
                            RangeInfo rangeInfo = renderer.getRangeInfo(range.getBeginning(), location_end);
                            if (rangeInfo != null && !rangeInfo.getBoxList().isEmpty()) {
                                RectF rectF1 = rangeInfo.getBoxList().get(0);
                                i = 0;
                                for (RectF rectF2 : rectFList) {
                                    // i counts boxes up to and including the first old box on that
                                    // line, which is cut back to the new right edge; e.g. a match
                                    // on the third box gives i=3 and keeps boxes 0 to 2. With no
                                    // match, i equals the size and all boxes stay.
                                    ++i;

                                    if (Math.abs(rectF2.bottom - rectF1.bottom) < 0.000001 && Math.abs(rectF2.top - rectF1.top) < 0.000001) {
                                        rectF2.right = rectF1.right;

                                        break;
                                    }
                                }
                                rectFList = rectFList.subList(0, Math.min(i, rectFList.size()));
                                location_end = range.getEnd();
                            }
                        }
                    }
                } else {
                    // Dragging the start handle below or past the last box crosses the end: the
                    // range becomes old end to the hit word's end, and the cursor becomes END.
                    if (isAfter(point)) {
                        RangeInfo rangeInfo = renderer.getRangeInfo(location_end, range.getEnd());
                        if (rangeInfo != null && !rangeInfo.getBoxList().isEmpty()) {
                            setCursor(Cursor.END);
                            rectFList = rangeInfo.getBoxList();
                            location_start = location_end;
                            location_end = range.getEnd();
                        }
                    } else {
                        // c positive means the hit word begins before the current start, so the
                        // selection grows backward; negative means it shrinks from the front; zero
                        // changes nothing.
                        int c = location_start.compareTo(range.getBeginning());
                        int i;
                        if (c > 0) {
                            RangeInfo rangeInfo = renderer.getRangeInfo(range.getBeginning(), location_start);
                            if (rangeInfo != null && !rangeInfo.getBoxList().isEmpty()
                                    ){
                                RectF rectF1 = rangeInfo.getBoxList().get(rangeInfo.getBoxList().size() - 1);
                                RectF rectF2 = rectFList.get(0);
                                // Same-line test as for the end: the first old box is widened left
                                // to the last new box's left edge, and i=1 leaves that new box
                                // out, so all but the last new box are inserted at the front.
                                if (Math.abs(rectF2.bottom - rectF1.bottom) < 0.000001 &&  Math.abs(rectF2.top - rectF1.top) < 0.000001) {
                                    rectF2.left = rectF1.left;
                                    i = 1;
                                } else i = 0;
                                if (i < rangeInfo.getBoxList().size())
                                    rectFList.addAll(0, rangeInfo.getBoxList().subList(0, rangeInfo.getBoxList().size() - i));
                                location_start = range.getBeginning();
                            }
                        } else if (c < 0) {
                            // The range from the old start to the hit word's beginning has, as its
                            // last box, the line where the selection now begins.
                            RangeInfo rangeInfo = renderer.getRangeInfo(location_start, range.getBeginning());
                            if (rangeInfo != null && !rangeInfo.getBoxList().isEmpty()) {
                                RectF rectF1 = rangeInfo.getBoxList().get(rangeInfo.getBoxList().size() - 1);
                                i = 0;
                                // i ends at the first existing box that lies on the same line as
                                // the last new box.
                                for (RectF rectF2 : rectFList) {
                                    if (Math.abs(rectF2.bottom - rectF1.bottom) < 0.000001 &&
                                            Math.abs(rectF2.top - rectF1.top) < 0.000001) {
                                        rectF2.left = rectF1.left;
                                        break;
                                    }
                                    ++i;
                                }
                                // Keeps that box and the boxes after it. When no box matches, the
                                // list is unchanged.
                                if (i < rectFList.size())
                                    rectFList = rectFList.subList(Math.min(i, rectFList.size()), rectFList.size());

                                location_start = range.getBeginning();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Paints highlights onto the paint context in colours taken from the current view colour
     * profile.
     */
    static class HighlightDrawable {

        private ZLPaintContext zlPaintContext;
        private ViewOptions viewOptions;
        private Context context;

        public HighlightDrawable (Context context, ZLPaintContext zlPaintContext, ViewOptions viewOptions) {
            this.zlPaintContext = zlPaintContext;
            this.viewOptions = viewOptions;
            this.context = context;
        }

        public void paint (Highlight highlight) {
            ZLColor zlColor;
            // SELECTION, ANNOTATION and HIGHLIGHT each have their own profile colour; any other
            // type gets the search highlight colour.
            if (highlight.getType().equals(com.talmetix.biblosReader.inkbook.reader.model.Highlight.HighlightType.SELECTION)) {
                zlColor = viewOptions.getColorProfile().SelectionBackgroundOption.getValue();
            } else if (highlight.getType().equals(com.talmetix.biblosReader.inkbook.reader.model.Highlight.HighlightType.ANNOTATION)) {
                zlColor = viewOptions.getColorProfile().AnnotationBackgroundOption.getValue();
            } else if (highlight.getType().equals(com.talmetix.biblosReader.inkbook.reader.model.Highlight.HighlightType.HIGHLIGHT)) {
                zlColor = viewOptions.getColorProfile().HighlightingBackgroundOption.getValue();
            } else {
                zlColor = viewOptions.getColorProfile().SearchHighlightBackgroundOption.getValue();
            }

            zlPaintContext.setFillColor(zlColor, 70);
            for (RectF rectF : highlight.getBoxList()) {
                final android.graphics.Rect rect1 = new android.graphics.Rect();
                // Each box is rounded to whole pixels and shifted by the margins, since boxes are
                // stored in page coordinates.
                rectF.round(rect1);
                final Rect rect = new Rect(rect1, zlPaintContext);
                zlPaintContext.fillRectangle(rect.getRect().left, rect.getRect().top, rect.getRect().right, rect.getRect().bottom);
            }

            // Handles are drawn only for an ACTIVE highlight. When the start strip comes first in
            // reading order, the right handle goes at the end strip's bottom-right and the left
            // handle at the start strip's top-left; otherwise the strips swap roles.
            if (highlight.getStatus().equals(Highlight.Status.ACTIVE)) {
                // Any exception while drawing handles, such as a highlight with no boxes, is
                // swallowed, and the boxes already filled above stay painted.
                try {
                    if(new Point((int)highlight.getRectStart().centerX(), (int)highlight.getRectStart().centerY(), zlPaintContext).compareTo(
                            new Point((int)highlight.getRectEnd().centerX(), (int)highlight.getRectEnd().centerY(), zlPaintContext)) < 0) {

                        PaintContextUtil.drawSelectionHandle(context,
                                zlPaintContext,
                                SelectionCursor.Right,
                                (int) highlight.getRectEnd().right,
                                (int) highlight.getRectEnd().bottom);
                        PaintContextUtil.drawSelectionHandle(context,
                                zlPaintContext,
                                SelectionCursor.Left,
                                (int) highlight.getRectStart().left,
                                (int) highlight.getRectStart().top);
                    } else {
                        PaintContextUtil.drawSelectionHandle(context,
                                zlPaintContext,
                                SelectionCursor.Left,
                                (int) highlight.getRectEnd().left,
                                (int) highlight.getRectEnd().top);
                        PaintContextUtil.drawSelectionHandle(context,
                                zlPaintContext,
                                SelectionCursor.Right,
                                (int) highlight.getRectStart().left,
                                (int) highlight.getRectStart().bottom);
                    }
                } catch (Exception e) {}
            }
        }
    }

    static class HighlightContainer extends ArrayList<Highlight>{
        /**
         * Returns a new list, in container order, of the highlights whose start or end
         * LocationWrapper.contains places within the page's start and end Locations; the container
         * itself is not changed.
         */
        public List<Highlight> subList(Page page) {
            List<Highlight> list = new ArrayList<>();

            ListIterator<Highlight> iterator = listIterator();
            while (iterator.hasNext()) {
                Highlight highlight = iterator.next();
                if (LocationWrapper.contains(
                        page.getLocationStart(), page
                                .getLocationEnd(), highlight.getLocationStart()) ||
                        LocationWrapper.contains(
                                page.getLocationStart(), page
                                        .getLocationEnd(), highlight.getLocationEnd())
                        ){
                    list.add(highlight);
                }
            }

            return list;
        }
    }
}
