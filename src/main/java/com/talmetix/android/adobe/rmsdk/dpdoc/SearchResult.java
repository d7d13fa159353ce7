/*
 * Wraps one native search hit. It holds a Range built from the first four values, the context
 * text, the match position and length, and a native handle that Renderer.selectSearchResult passes
 * back to select the hit. onRelease hands that handle to nativeRelease.
 */
package com.talmetix.android.adobe.rmsdk.dpdoc;

import com.talmetix.android.adobe.rmsdk.ReleasableNativeObject;

import java.util.Arrays;
import java.util.List;

/**
 * Holder object for a single search result.
 */
@SuppressWarnings("unused") public class SearchResult extends ReleasableNativeObject {

    /**
     * Number of values the native code returns for a single search result.
     */
    public static final int NATIVE_RESULT_SIZE = 8;


    private Range _range;
    private String  _search_context;
    private int     _match_location;
    private int     _match_length;

    private SearchResult() {
    }

    /**
     * The vals array carries NATIVE_RESULT_SIZE (8) entries: indices 0–3 form the range, 4 is the
     * context, 5 the match location, 6 the match length and 7 the native handle as a Long.
     */
    SearchResult(Document document, Object[] vals) {
        List<Object> valList = Arrays.asList(vals);
        _range = new Range(document, valList.subList(0,4).toArray());
        _search_context = (String)vals[4];
        _match_length = (Integer)vals[6];
        _match_location = (Integer)vals[5];
        setNativeHandle((Long)vals[7]);
    }

    public Location getStartLocation() {
        return _range.getBeginning();
    }

    public Location getEndLocation() {
        return _range.getEnd();
    }

    public String getSearchContext() {
        return _search_context;
    }

    public int getMatchLocation() {
        return _match_location;
    }

    public int getMatchLength() {
        return _match_length;
    }

    @Override
    protected void onRelease(long nativeHandle) {
        nativeRelease(nativeHandle);
    }

    private static native void nativeRelease(long nativeHandle);

}
