package com.talmetix.android.midiapolis.shared.opds.metadata.dc;

/**
 * One title per object; a publication with several titles needs several instances.
 */
public class DC_Title {

    /**
     * the title of the publication, 0..n
     */
    public String value;

}
