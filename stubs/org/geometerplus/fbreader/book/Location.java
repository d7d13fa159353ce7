/*
 * Stand-in for the text engine's book location (the engine itself is not in this project): a place
 * in a book, by page and bookmark, that a reader can save and compare.
 */
package org.geometerplus.fbreader.book;

import android.os.Parcelable;

public interface Location extends Parcelable, Comparable<Location> {
    double getPage();

    String getBookmark();

    int compareTo(Location location);
}
