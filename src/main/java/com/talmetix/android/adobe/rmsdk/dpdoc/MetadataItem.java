/*
 * Single metadata value taken from o[0].toString(), so o[0] must be non-null.
 */
package com.talmetix.android.adobe.rmsdk.dpdoc;

public class MetadataItem {
    private String _value;

    private MetadataItem() {

    }

    /*package*/ MetadataItem(Object[] o) {
        _value = (String) o[0].toString();
    }

    public String getValue() {
        return _value;
    }
}
