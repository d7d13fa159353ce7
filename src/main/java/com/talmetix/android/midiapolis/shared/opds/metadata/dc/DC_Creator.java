package com.talmetix.android.midiapolis.shared.opds.metadata.dc;

/**
 * Plain holder for one creator string; nothing here checks its content.
 */
public class DC_Creator {

    /**
     * an attribution, 1..n
     */
    public String value;

}
