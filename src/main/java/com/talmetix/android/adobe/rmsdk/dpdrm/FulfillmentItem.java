package com.talmetix.android.adobe.rmsdk.dpdrm;

import com.talmetix.android.adobe.rmsdk.dpdoc.Document;

/** FulfillmentItem represents a single fulfilled Item in the RMSDK RM Module. */
public class FulfillmentItem {
    private int _index;
    private DRMProcessor _drmProcessor;

    @SuppressWarnings("unused")
    private FulfillmentItem() { }

    /**
     * index is the item's position among the processor's fulfillment items when
     * getFulfillmentItems was called.
     */
    FulfillmentItem(DRMProcessor drmProcessor, int index) {
        this._index = index;
        this._drmProcessor = drmProcessor;
    }

    /**
     * @param field metadata field name
     * @return returns String specified metadata field value.
     */

    public String getMetadata(Document.MetaData field) {
        // Returns null once the processor is released. field must not be null.
        if (this._drmProcessor != null && this._drmProcessor.isValid()) {
            return nativeGetMetadata(_drmProcessor.getNativeHandle(), this._index, field.nameDC());
        }
        return null;
    }

    private static native String nativeGetMetadata(long handle, int index, String field);
}
