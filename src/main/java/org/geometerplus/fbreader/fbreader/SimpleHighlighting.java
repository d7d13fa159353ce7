/*
 * A text highlight tied to a view. Its kind picks a background color from the view's color
 * profile, and its start and end positions are exposed as wrapped Locations. A bounding rectangle
 * is cached by update(page), so getBoundingBox returns null until update has run. clone gives the
 * copy its own fixed positions and rectangle and keeps the index. The index stays INVALID_INDEX
 * until a caller sets it, for example with a value from getNextIndex.
 */
package org.geometerplus.fbreader.fbreader;

import android.graphics.PointF;
import android.graphics.Rect;

import com.talmetix.biblosReader.inkbook.reader.model.Highlight;
import com.talmetix.biblosReader.inkbook.reader.plugin.text.ZLTextPositionWrapper;

import org.geometerplus.fbreader.book.Location;
import org.geometerplus.zlibrary.core.util.ZLColor;
import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;
import org.geometerplus.zlibrary2.core.view.SelectionCursor;
import org.geometerplus.zlibrary2.text.view.ZLTextElementArea;
import org.geometerplus.zlibrary2.text.view.ZLTextPage;
import org.geometerplus.zlibrary2.text.view.ZLTextSimpleHighlighting;
import org.geometerplus.zlibrary2.text.view.ZLTextView;

public class SimpleHighlighting extends ZLTextSimpleHighlighting implements Highlight {
    /**
     * Shared by all instances, and getNextIndex increments it before returning, so the first index
     * handed out is 1 and never equals INVALID_INDEX.
     */
    private static int counter = 0;
    public static final int INVALID_INDEX = -1;

    /**
     * Stays null until update computes it from a laid-out page.
     */
    private Rect rect = null;
    private int index = INVALID_INDEX;
    private HighlightType highlightType;

    public static int getNextIndex() {
        counter ++;
        return counter;
    }

    public SimpleHighlighting(ZLTextView view,
                              HighlightType highlightType,
                              ZLTextPosition startPosition,
                              ZLTextPosition endPosition) {
        super(view, startPosition, endPosition);
        this.highlightType = highlightType;
    }

    /**
     * Fixed positions are rebuilt as new objects so the copy does not share them with this
     * highlight; positions of any other ZLTextPosition type are passed on as the same objects.
     */
    public SimpleHighlighting clone() {
        ZLTextPosition startPosition = getStartPosition();
        if (startPosition instanceof ZLTextFixedPosition) {
            ZLTextFixedPosition pos = (ZLTextFixedPosition)startPosition;
            startPosition = new ZLTextFixedPosition(pos.ParagraphIndex, pos.ElementIndex, pos.CharIndex);
        }
        ZLTextPosition endPosition = getEndPosition();
        if (endPosition instanceof ZLTextFixedPosition) {
            ZLTextFixedPosition pos = (ZLTextFixedPosition)endPosition;
            endPosition = new ZLTextFixedPosition(pos.ParagraphIndex, pos.ElementIndex, pos.CharIndex);
        }
        SimpleHighlighting result = new SimpleHighlighting(View, highlightType, startPosition, endPosition);

        if (this.rect != null) {
            result.rect = new Rect(this.rect);
        }

        result.index = this.index;

        return result;
    }

    @Override
    public ZLColor getForegroundColor() {
        return null;
    }

    @Override
    public ZLColor getBackgroundColor() {
        ZLColor color;

        // The three named kinds each map to their own profile option; any other kind falls through
        // to the search-highlight background.
        if (getType().equals(HighlightType.ANNOTATION)) {
            color = View.getDocumentOptions().getViewOptions().getColorProfile().AnnotationBackgroundOption.getValue();
        }
        else if (getType().equals(HighlightType.SELECTION)) {
            color = View.getDocumentOptions().getViewOptions().getColorProfile().SelectionBackgroundOption.getValue();
        }
        else if (getType().equals(HighlightType.HIGHLIGHT)) {
            color = View.getDocumentOptions().getViewOptions().getColorProfile().HighlightingBackgroundOption.getValue();
        }
        else {
            color = View.getDocumentOptions().getViewOptions().getColorProfile().SearchHighlightBackgroundOption.getValue();
        }

        return color;
    }

    @Override
    public ZLColor getOutlineColor() {
        return null;
    }

    @Override
    public Rect getBoundingBox() {
        return rect;
    }

    @Override
    public HighlightType getType() {
        return highlightType;
    }

    @Override
    public PointF getStartPoint() {
        return null;
    }

    @Override
    public PointF getEndPoint() {
        return null;
    }

    @Override
    public Location getStart() {
        return ZLTextPositionWrapper.wrap(getStartPosition());
    }

    @Override
    public Location getEnd() {
        return ZLTextPositionWrapper.wrap(getEndPosition());
    }

    @Override
    public int getIndex() {
        return this.index;
    }

    @Override
    public Cursor getHandle(float x, float y) {
        // View is cast to FBView, so this only works for highlights created on an FBView. The
        // float coordinates are truncated toward zero, e.g. 12.9 becomes 12.
        SelectionCursor cursor = ((FBView)View).getHandle((int)x, (int)y);
        if (cursor == null)
            return null;

        // A Left cursor maps to START, and any other non-null cursor maps to END.
        if (cursor == SelectionCursor.Left)
            return Cursor.START;
        else
            return Cursor.END;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    private void setBoundingBox(Rect rect) {
        this.rect = rect;
    }

    /**
     * The box runs from the start element's top-left corner to the end element's bottom-right
     * corner. Both areas are used without a null check, so both ends of the highlight must be laid
     * out on the given page.
     */
    public void update(ZLTextPage page) {
        ZLTextElementArea start = getStartArea(page);
        ZLTextElementArea end = getEndArea(page);

        setBoundingBox(new Rect(start.XStart, start.YStart, end.XEnd, end.YEnd));
    }
}
