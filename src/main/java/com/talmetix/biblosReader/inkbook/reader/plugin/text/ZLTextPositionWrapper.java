/*
 * Adapts a text-engine position to the reader's Location interface and converts positions to and
 * from bookmark strings of the form "loc#(p,e,c)". A wrapper can only be built around a position
 * through the static wrap methods, which return null for a null position. getPosition parses a
 * bookmark back and returns null for strings not starting with "loc#". Comparison and equality
 * delegate to the wrapped positions, and the page stays 0 unless set by wrap with a page.
 */
package com.talmetix.biblosReader.inkbook.reader.plugin.text;

import android.os.Parcel;
import android.os.Parcelable;

import org.geometerplus.fbreader.book.Location;
import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;

public class ZLTextPositionWrapper implements Location {

    public static final Parcelable.Creator<ZLTextPositionWrapper> CREATOR = new Parcelable.Creator<ZLTextPositionWrapper>() {
        public ZLTextPositionWrapper createFromParcel(Parcel source) {
            return new ZLTextPositionWrapper(source);
        }

        public ZLTextPositionWrapper[] newArray(int size) {
            return new ZLTextPositionWrapper[size];
        }
    };

    private ZLTextPosition zlTextPosition;
    private int page = 0;

    protected ZLTextPositionWrapper(Parcel in) {
    }

    private ZLTextPositionWrapper(ZLTextPosition zlTextPosition) {
        this.zlTextPosition = zlTextPosition;
    }

    @Override
    public double getPage() {
        return page;
    }

    public ZLTextPosition getZlTextPosition() {
        return zlTextPosition;
    }

    @Override
    public String getBookmark() {
        return toBookmark(zlTextPosition);
    }

    @Override
    public int compareTo(Location location) {
        // Any other Location type compares as -2, whatever the order.
        if (location instanceof ZLTextPositionWrapper) {
            return zlTextPosition.compareTo(((ZLTextPositionWrapper) location).zlTextPosition);
        } else {
            return -2;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ZLTextPositionWrapper) {
            return zlTextPosition.equals(((ZLTextPositionWrapper) o).zlTextPosition);
        }

        // For any non-wrapper object the Object identity check applies.
        return super.equals(o);
    }

    public static String toBookmark(ZLTextPosition position) {
        if (position != null) {
            return toBookmark(position.getParagraphIndex(), position.getElementIndex(), position.getCharIndex());
        } else {
            return null;
        }
    }

    public static String toBookmark(int paragraphIndex, int elementIndex, int charIndex) {
        // For example, indices 12, 3 and 7 give "loc#(12,3,7)".
        return "loc#(" + paragraphIndex + "," + elementIndex + "," + charIndex + ")";
    }

    private static int parseParagraphIndex(String bookmark) {
        // Index 5 is just past "loc#(", and the paragraph index runs to the next comma: "12" in
        // "loc#(12,3,7)".
        return Integer.valueOf(bookmark.substring(5, bookmark.indexOf(',', 5)));
    }

    private static int parseElementIndex(String bookmark) {
        // The element index lies between the first comma found from index 6 and the last comma:
        // "3" in the example. Searching from 6 still finds the comma after a one-digit paragraph
        // index.
        return Integer.valueOf(bookmark.substring(bookmark.indexOf(',', 6) + 1, bookmark.lastIndexOf(',')));
    }

    private static int parseCharIndex(String bookmark) {
        // The character index lies between the last comma and the closing parenthesis: "7" in the
        // example. Malformed text throws from substring or Integer.valueOf.
        return Integer.valueOf(bookmark.substring(bookmark.lastIndexOf(',') + 1, bookmark.lastIndexOf(')')));
    }

    public static ZLTextPosition getPosition(String bookmark) {
        // Only the prefix is checked, so a prefixed string with another layout throws during
        // parsing instead of returning null.
        if (bookmark != null && bookmark.startsWith("loc#")) {
            return new ZLTextFixedPosition(parseParagraphIndex(bookmark), parseElementIndex(bookmark), parseCharIndex(bookmark));
        }

        return null;
    }

    public static Location wrap(ZLTextPosition position) {
        if (position != null) {
            return new ZLTextPositionWrapper(position);
        } else {
            return null;
        }
    }

    /**
     * The only way to set the page, which getEnd uses to attach the page count.
     */
    public static Location wrap(ZLTextPosition position, int page) {
        if (position != null) {
            ZLTextPositionWrapper zlTextPositionWrapper = new ZLTextPositionWrapper(position);
            zlTextPositionWrapper.page = page;
            return zlTextPositionWrapper;
        } else {
            return null;
        }
    }

    public static int getLength(Location location) {
        // A character index of 0 or more gives 0, and a negative one gives the paragraph index:
        // "loc#(12,3,-1)" yields 12.
        Integer i = parseCharIndex(location.getBookmark());
        if (i != null && i >= 0) {
            return 0;
        } else {
            i = parseParagraphIndex(location.getBookmark());
            if (i != null) {
                return i;
            } else {
                return 0;
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }


}
