/*
 * Holds one search hit: the context text around the match and the wrapped SDK locations of its
 * beginning and end, returned as they were given.
 */
package com.talmetix.biblosReader.inkbook.reader.plugin.adobe;

import com.talmetix.biblosReader.inkbook.reader.model.SearchResult;

import org.geometerplus.fbreader.book.Location;

public class SearchResultImpl implements SearchResult {
    private String text;
    private LocationWrapper start;
    private LocationWrapper end;

    /**
     * Package-private; SearchRunnable creates one for each match it finds.
     */
    SearchResultImpl(String text, LocationWrapper start, LocationWrapper end) {
        this.text = text;
        this.start = start;
        this.end = end;
    }

    @Override
    public Location getStartLocation() {
        return start;
    }

    @Override
    public Location getEndLocation() {
        return end;
    }

    @Override
    public String getSearchContext() {
        return text;
    }
}
