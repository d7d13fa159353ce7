/*
 * Maps fulfillment-type strings to constants; fromValue compares each constant's string ignoring
 * case, so "Buy" yields BUY, while null, empty or unknown input yields null.
 */
package com.talmetix.android.adobe.shared.drm.acsm.metadata;

import android.text.TextUtils;

public enum FulfillmentType
{
    BUY("buy");

    private String value;

    private FulfillmentType(String value)
    {
        this.value = value;
    }

    public String getValue()
    {
        return value;
    }

    public static FulfillmentType fromValue(String value)
    {
        if (!TextUtils.isEmpty(value))
        {
            for (FulfillmentType ft : FulfillmentType.values())
            {
                if (ft.getValue().equalsIgnoreCase(value))
                {
                    return ft;
                }
            }
        }

        return null;
    }
}
