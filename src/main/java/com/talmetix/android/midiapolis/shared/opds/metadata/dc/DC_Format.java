package com.talmetix.android.midiapolis.shared.opds.metadata.dc;

/**
 * Nothing here enforces the MIME-type rule; whoever fills this object must keep it.
 */
public class DC_Format {

    /**
     * always a MIME-type
     */
    public String value;

}
