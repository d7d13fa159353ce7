/*
 * Link whose source range and target are all document locations, built from one six-slot Object
 * array.
 */
package com.talmetix.android.adobe.rmsdk.dpdoc;

import java.util.Arrays;
import java.util.List;

public class LinkInfo {
    private Location _beginning;
    private Location _end;
    private Location _target;

    private LinkInfo() {

    }
    /*package*/ LinkInfo(Document document, Object[] o) {
        // Each pair of slots is a page position then a bookmark: 0–1 beginning, 2–3 end, 4–5
        // target.
        List<Object> ol = Arrays.asList(o);
        _beginning = new Location(document, ol.subList(0, 2).toArray());
        _end = new Location(document, ol.subList(2, 4).toArray());
        _target = new Location(document, ol.subList(4, 6).toArray());
    }

    public Location getEnd() {
        return _end;
    }

    public Location getBeginning() {
        return _beginning;
    }

    public Location getTarget() {
        return _target;
    }
}
