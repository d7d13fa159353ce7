/*
 * Wraps a positional array of page-display values and reads each one by fixed index with a cast,
 * so the array's order and element types must match these accessors.
 */
package com.talmetix.android.adobe.rmsdk.dpdoc;

/**
 * CurrentPagesInfo
 * provides information about the pages that are currently displayed.
 */
public class CurrentPagesInfo {
    /**
     * Accessors don't check length or nulls: a short array throws ArrayIndexOutOfBoundsException
     * and a null element throws NullPointerException when unboxed.
     */
    private Object[] params;

    private CurrentPagesInfo(){}

    CurrentPagesInfo(Object[] params) {
        this.params = params;
    }

    public dpdoc.RenditionOrienatationKind getRenditionOrientation() {
        // The integer at index 0 is an ordinal into the enum's values, e.g. 1 gives the second
        // constant; an out-of-range value throws.
        return dpdoc.RenditionOrienatationKind.values()[(Integer) params[0]];
    }

    public boolean canGoLeft() {
        return (Boolean) params[1];
    }

    public boolean canGoRight() {
        return (Boolean) params[2];
    }

    public boolean canGoPrev() {
        return (Boolean) params[3];
    }

    public boolean canGoNext() {
        return (Boolean) params[4];
    }

    public boolean isFixedLayout() {
        return (Boolean) params[5];
    }

    public boolean getSpineItemCount() {
        return (Boolean) params[6];
    }

    public int getTotalPageCount() {
        return (Integer) params[7];
    }

    public int getVisiblePageCount() {
        return (Integer) params[8];
    }

    public int getFirstVisiblePageIndex() {
        return (Integer) params[9];
    }

    public int getFirstVisibleSpineItemIndex() {
        return (Integer) params[10];
    }
}
