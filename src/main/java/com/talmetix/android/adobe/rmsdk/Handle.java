package com.talmetix.android.adobe.rmsdk;

/**
 * Interface for any object that returns a long that identifies its native counterpart.
 */
public interface Handle {

    /**
     * Get the native handle associated with this class
     * @return long
     */
    public long getNativeHandle();
}
