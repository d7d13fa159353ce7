package com.talmetix.android.midiapolis.shared.opds.metadata.opensearch;

/**
 * The default is 0, so an unset value reads the same as zero.
 */
public class OPENSEARCH_ItemsPerPage {

    /**
     * 	the number of items per page
     */
    public int value;

}
