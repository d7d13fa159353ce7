package com.talmetix.android.midiapolis.shared.opds.metadata.opensearch;

/**
 * This counts hits across all pages, not only the items on this page.
 */
public class OPENSEARCH_TotalResults {

    /**
     * 	the total number of hits
     */
    public int value;

}
