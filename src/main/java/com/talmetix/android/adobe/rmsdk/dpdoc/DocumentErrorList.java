/*
 * Snapshot of a document's error list: three flags followed by message strings. Its clear empties
 * both this list and the document's native list.
 */
package com.talmetix.android.adobe.rmsdk.dpdoc;

import com.talmetix.android.adobe.rmsdk.dp.ErrorList;

import java.util.ArrayList;

class DocumentErrorList extends ArrayList<String> implements ErrorList {
    private Document _document = null;
    private boolean _hasFatalErrors = false;
    private boolean _hasErrors = false;
    private boolean _hasWarnings = false;

    /*package*/ DocumentErrorList(Document document, Object[] o) {
        super();
        _document = document;
        // Layout: o[0] fatal, o[1] errors, o[2] warnings, messages from index 3 on. E.g. [false,
        // true, false, "x"] yields one message with hasErrors true. An empty array leaves all
        // flags false.
        if (o.length > 0) {
            _hasFatalErrors = (boolean) o[0];
            _hasErrors = (boolean) o[1];
            _hasWarnings = (boolean) o[2];
            if (o.length > 3) {
                for (int i = 3; i < o.length; i++)
                    add((String) o[i]);
            }
        }
    }

    /*package*/ DocumentErrorList() {

    }

    public boolean hasFatalErrors() {
        return _hasFatalErrors;
    }

    public boolean hasErrors() {
        return _hasErrors;
    }

    public boolean hasWarnings() {
        return _hasWarnings;
    }

    /**
     * The native clear runs only for a list built from a document that is still valid.
     */
    public void clear() {
        super.clear();
        if (_document != null)
            if (_document.isValid())
                nativeClear(_document.getNativeHandle());
    }

    private static native void nativeClear(long nativeHandle);
}
