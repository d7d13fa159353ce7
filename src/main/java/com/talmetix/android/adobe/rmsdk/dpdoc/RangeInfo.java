/*
 * Holds what the renderer reports about a range of locations relative to the current screen: four
 * flags for where it starts and ends, and the boxes it covers. Renderer.getRangeInfo builds it
 * from a native array, and the getters only read values set at construction.
 */
package com.talmetix.android.adobe.rmsdk.dpdoc;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class RangeInfo {
    private boolean _startsBeforeThisScreen;
    private boolean _endsBeforeThisScreen;
    private boolean _startsAfterThisScreen;
    private boolean _endsAfterThisScreen;
    private List<RectF> _boxList;

    private RangeInfo() {
        _boxList = new ArrayList<>();
    }

    RangeInfo(Object[] rangeInfo) {
        _boxList = new ArrayList<>();
        _startsBeforeThisScreen = (boolean) rangeInfo[0];
        _endsBeforeThisScreen = (boolean) rangeInfo[1];
        _startsAfterThisScreen = (boolean) rangeInfo[2];
        _endsAfterThisScreen = (boolean) rangeInfo[3];

        // The boxes follow the four flags, four Double values each, read as left, top, right,
        // bottom; for example, a 12-element array yields boxes from indices 4–7 and 8–11.
        for (int i = 4; i < rangeInfo.length; i += 4) {
            _boxList.add(new RectF(
                    ((Double) rangeInfo[i]).floatValue(),
                    ((Double) rangeInfo[i + 1]).floatValue(),
                    ((Double) rangeInfo[i + 2]).floatValue(),
                    ((Double) rangeInfo[i + 3]).floatValue()));
        }
    }

    public boolean endsAfterThisScreen() { return _endsAfterThisScreen; }

    public boolean endsBeforeThisScreen() { return _endsBeforeThisScreen; }

    public boolean startsAfterThisScreen() { return _startsAfterThisScreen; }

    public boolean startsBeforeThisScreen() {
        return _startsBeforeThisScreen;
    }

    public List<RectF> getBoxList() {
        return _boxList;
    }
}
