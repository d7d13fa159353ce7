package com.talmetix.android.midiapolis.shared.opds.metadata.dc;

/**
 * Plain holder for one identifier string; it stays null until assigned.
 */
public class DC_Identyfier {

    /**
     * a registered identifier, should be registered in the globally unique institution
     */
    public String value;

}
