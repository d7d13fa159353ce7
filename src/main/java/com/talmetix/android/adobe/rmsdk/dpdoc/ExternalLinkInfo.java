/*
 * Link from a document range to an external target string, built from an Object array.
 */
package com.talmetix.android.adobe.rmsdk.dpdoc;

import java.util.Arrays;
import java.util.List;

public class ExternalLinkInfo {
    private Location _beginning;
    private Location _end;
    private String _target;

    private ExternalLinkInfo() {

    }
    /*package*/ ExternalLinkInfo(Document document, Object[] o) {
        // Slots 0–1 and 2–3 are page position/bookmark pairs for the two ends. The target is the
        // last element, whatever the array's length.
        List<Object> ol = Arrays.asList(o);
        _beginning = new Location(document, ol.subList(0, 2).toArray());
        _end = new Location(document, ol.subList(2, 4).toArray());
        _target = (String) o[o.length-1];
    }

    public Location getEnd() {
        return _end;
    }

    public Location getBeginning() {
        return _beginning;
    }

    public String getTarget() {
        return _target;
    }
}
