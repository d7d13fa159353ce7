/*
 * Read-only description of what lies under a mouse position: highlight type and index, cursor,
 * link URL and tooltip.
 */
package com.talmetix.android.adobe.rmsdk.dpdoc;

public class MouseLocationInfo {
    private dpdoc.HighlightType highlightType;
    private int highlightIndex;
    private String tooltip;
    private String linkURL;
    private dpdoc.CursorType cursorType;

    private MouseLocationInfo() {
    }

    /*package*/ MouseLocationInfo(dpdoc.HighlightType highlightType, int highlightIndex, dpdoc.CursorType cursorType, String linkURL, String tooltip) {
        // The constructor takes cursorType before linkURL and tooltip, unlike the field order, so
        // callers must follow the parameter order.
        this.highlightType = highlightType;
        this.highlightIndex = highlightIndex;
        this.tooltip = tooltip;
        this.linkURL = linkURL;
        this.cursorType = cursorType;
    }

    public dpdoc.HighlightType getHighlightType() {
        return highlightType;
    }

    public int getHighlightIndex() {
        return highlightIndex;
    }

    public String getTooltip() {
        return tooltip;
    }

    public String getLinkURL() {
        return linkURL;
    }

    public dpdoc.CursorType getCursorType() {
        return cursorType;
    }
}
