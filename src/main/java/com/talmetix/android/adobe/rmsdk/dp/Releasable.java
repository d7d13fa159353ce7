package com.talmetix.android.adobe.rmsdk.dp;

/**
 * Interface representing an object that provides a non-reference counted
 * mechanism to explicitly release the underlying native object.
 */
public interface Releasable {

    /**
     * Releases the resources allocated from Native and renders the object useless.
     */
    public void release();
}
