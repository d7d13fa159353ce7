package com.talmetix.android.midiapolis.shared.opds.metadata.opensearch;

/**
 * All the terms are held as one string; it stays null until set.
 */
public class OPENSEARCH_SearchTerms {

    /**
     *  the search terms used
     */
    public String value;

}
