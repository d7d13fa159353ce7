package com.talmetix.android.adobe.rmsdk.dp;

/**
 * Main DP Class
 */
public class dp {

    /**
     * Only static native calls; no instances are created.
     */
    private dp() {
    }

    /**
     * Set the Version Information
     *
     * @param key   String
     * @param value String
     */
    public static void setVersionInfo(String key, String value) {
        // Passes key and value straight to native.
        nativeSetVersionInfo(key, value);
    }

    private native static void nativeSetVersionInfo(String key, String value);
}
