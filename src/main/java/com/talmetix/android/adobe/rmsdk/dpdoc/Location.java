/*
 * A position in a document, held as a page position plus an optional bookmark string. Equality is
 * by value, and ordering is delegated to native bookmark comparison through the owning document.
 */
package com.talmetix.android.adobe.rmsdk.dpdoc;

public class Location implements Comparable<Location> {
    private Document _document;
    private String _bookmark;
    private double _page_position;

    private Location() {

    }

    /*package*/ Location(Document document, Object[] o) {
        // o[1] may be null; otherwise its string form becomes the bookmark. o[0] must be a boxed
        // Double.
        _document = document;
        _bookmark = o[1] != null? o[1].toString(): null;
        _page_position = (double) o[0];
    }

    public String getBookmark() {
        return _bookmark;
    }

    public double getPagePosition() {
        return _page_position;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj==this)
            return true;
        if(obj instanceof Location) {
            Location other = (Location) obj;
            // Page positions compare exactly and bookmarks null-safely, so two locations are equal
            // only when both match.
            return getPagePosition() == other.getPagePosition() && (getBookmark() == null ? other.getBookmark() == null : getBookmark().equals(other.getBookmark()));
        }
        return false;
    }

    @Override
    public int compareTo(Location other) {
        // Equal locations answer 0 without native code. A missing or released document gives -2.
        if(equals(other))
            return 0;

        if( _document==null || !_document.isValid()) {
            return -2;
        }

        return nativeCompare(_document.getNativeHandle(), getBookmark(), other.getBookmark());
    }

    private static native int nativeCompare(long handle, String bookmarkA, String bookmarkB);
}
