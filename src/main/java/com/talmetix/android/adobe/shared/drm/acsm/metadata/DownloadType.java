/*
 * Maps download-type strings to constants; fromValue compares each constant's string ignoring
 * case, so "SIMPLE" yields SIMPLE, while null, empty or unknown input yields null.
 */
package com.talmetix.android.adobe.shared.drm.acsm.metadata;

import android.text.TextUtils;

public enum DownloadType
{
    SIMPLE("simple");

    private String value;

    public String getValue()
    {
        return value;
    }

    private DownloadType(String value)
    {
        this.value = value;
    }

    public static DownloadType fromValue(String value)
    {
        if (!TextUtils.isEmpty(value))
        {
            for (DownloadType dt : DownloadType.values())
            {
                if (dt.getValue().equalsIgnoreCase(value))
                {
                    return dt;
                }
            }
        }

        return null;
    }
}
