package com.talmetix.android.midiapolis.shared.opds.metadata.opds;

public class OPDS_Price {

    /**
     * the ISO 4217 alpha 3 currency code
     */
    public String attribute_currencyCode;

    /**
     * Amount in the currency named above, stored as a binary double.
     */
    public double value;

}
