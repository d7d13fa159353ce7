/*
 * Holds one search hit as fixed start and end text positions plus its context text. The positions
 * are exposed as Location objects through ZLTextPositionWrapper.
 */
package com.talmetix.biblosReader.inkbook.reader.plugin.text;

import com.talmetix.biblosReader.inkbook.reader.model.SearchResult;

import org.geometerplus.fbreader.book.Location;
import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;

public class SearchResultImpl implements SearchResult {

    private ZLTextFixedPosition start;
    private ZLTextFixedPosition end;
    private String text;

    public SearchResultImpl(String string, ZLTextFixedPosition startPosition, ZLTextFixedPosition endPosition) {

        text = string;
        start = startPosition;
        end = endPosition;
    }

    @Override
    public Location getStartLocation() {
        // Each call builds a new wrapper, and a null position yields a null location because wrap
        // returns null for null.
        return ZLTextPositionWrapper.wrap(start);
    }

    @Override
    public Location getEndLocation() {
        return ZLTextPositionWrapper.wrap(end);
    }

    @Override
    public String getSearchContext() {
        return text;
    }
}
