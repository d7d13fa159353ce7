package com.talmetix.android.adobe.rmsdk.dp;

/**
 * Interface representing a reference counted object.
 */
public interface RefCounted {

    /**
     * Increments a reference count on an object.
     */
    public void addRef();

    /**
     * Decrements a reference count on an object.
     */
    public void release();
}
