/*
 * Describes a marked span on a page through its kind, its screen start and end points, its book
 * locations, a bounding box, an index, and a hit test that reports which end handle lies at a
 * given point.
 */
package com.talmetix.biblosReader.inkbook.reader.model;

import android.graphics.PointF;
import android.graphics.Rect;

import org.geometerplus.fbreader.book.Location;

public interface Highlight {

    HighlightType getType();

    PointF getStartPoint();

    PointF getEndPoint();

    Location getStart();

    Location getEnd();

    Rect getBoundingBox();

    Cursor getHandle(float x, float y);

    int getIndex();

    public static enum HighlightType {
        SELECTION,
        HIGHLIGHT,
        ANNOTATION,
        SEARCH;

        private HighlightType() {
        }
    }

    public static enum Cursor {
        START,
        END;

        private Cursor() {
        }
    }
}
