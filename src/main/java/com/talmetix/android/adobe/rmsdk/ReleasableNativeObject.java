/*
 * Gives native-backed objects a one-shot release: the subclass hook receives the live handle,
 * which is then zeroed, so repeated release calls do nothing.
 */
package com.talmetix.android.adobe.rmsdk;

import com.talmetix.android.adobe.rmsdk.dp.Releasable;

/**
 * Abstract class for Releasable Native Objects
 */
public abstract class ReleasableNativeObject extends NativeObject implements Releasable {

    protected abstract void onRelease(long handle);

    @Override
    public void release() {
        if (isValid()) {
            onRelease(getNativeHandle());
            setNativeHandle(0);
        }
    }
}
