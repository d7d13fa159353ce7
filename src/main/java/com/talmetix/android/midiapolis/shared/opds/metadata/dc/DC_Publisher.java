package com.talmetix.android.midiapolis.shared.opds.metadata.dc;

/**
 * One publisher per object; several publishers need several instances.
 */
public class DC_Publisher {

    /**
     * an entity responsible for making the resource available, 0..n
     */
    public String value;

}
