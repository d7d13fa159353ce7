package com.talmetix.android.midiapolis.shared.opds.metadata.opensearch;

/**
 * Zero-based, so with 20 items per page the third page starts at 40.
 */
public class OPENSEARCH_StartIndex {

    /**
     * the 0 based offset of the first item in the current list
     */
    public int value;

}
