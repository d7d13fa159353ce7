/*
 * Callbacks for a search: one when it starts, one per result, and one when it stops.
 */
package com.talmetix.biblosReader.inkbook.reader.model;

public interface OnSearchResultListener {
    void onSearchStart();

    void onResult(SearchResult result);

    void onSearchStop();
}
