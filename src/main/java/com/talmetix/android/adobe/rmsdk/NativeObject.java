package com.talmetix.android.adobe.rmsdk;

/**
 * Base Class for all Native Objects
 */
public class NativeObject implements Handle {
    /**
     * Zero means no native counterpart; isValid tests for it, and ReleasableNativeObject resets
     * the handle to it after release.
     */
    private long _native_handle = 0;

    /**
     * Set the native handle
     *
     * @param handle long
     */
    protected void setNativeHandle(long handle) {
        _native_handle = handle;
    }

    /**
     * Returns a boolean value indicating that the Native Handle is valid
     *
     * @return Returns a boolean value indicating that the Native Handle is valid
     */
    public boolean isValid() {
        return _native_handle != 0;
    }

    @Override
    public long getNativeHandle() {
        return _native_handle;
    }
}
