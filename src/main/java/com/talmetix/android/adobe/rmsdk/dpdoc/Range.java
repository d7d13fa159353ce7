/*
 * Span between two locations, built from one Object array.
 */
package com.talmetix.android.adobe.rmsdk.dpdoc;

import java.util.Arrays;
import java.util.List;

public class Range {
    private Location _beginning;
    private Location _end;

    private Range() {

    }

    /*package*/ Range(Document document, Object[] o) {
        List<Object> ol = Arrays.asList(o);
        // Slots 0–1 and 2–3 are page position/bookmark pairs, and extra slots are ignored.
        _beginning = new Location(document, ol.subList(0, 2).toArray());
        _end = new Location(document, ol.subList(2, 4).toArray());
    }

    public Location getBeginning() {
        return _beginning;
    }

    public Location getEnd() {
        return _end;
    }
}
