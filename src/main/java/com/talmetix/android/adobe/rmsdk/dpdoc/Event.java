/*
 * Common view of input events: a kind plus an int type code.
 */
package com.talmetix.android.adobe.rmsdk.dpdoc;

public interface Event {
    dpdoc.EventKind getEventKind();
    int getEventType();
}
