/*
 * One search hit, given as a context string plus the start and end book locations of the match.
 */
package com.talmetix.biblosReader.inkbook.reader.model;

import org.geometerplus.fbreader.book.Location;

public interface SearchResult {
    String getSearchContext();

    Location getStartLocation();

    Location getEndLocation();
}
