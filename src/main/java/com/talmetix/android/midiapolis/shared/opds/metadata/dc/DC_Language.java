package com.talmetix.android.midiapolis.shared.opds.metadata.dc;

/**
 * The tag is stored as a plain string, with no parsing.
 */
public class DC_Language {

    /**
     * a BCP 47 language tag, or an RFC 4646 tag (obsoleted by BCP 47)
     */
    public String value;

}
