package com.talmetix.android.adobe.rmsdk.dpdoc;

import com.talmetix.android.adobe.rmsdk.ReleasableNativeObject;

import java.util.EnumSet;

/**
 * A ContentIterator represents a location that exists between contents of a document.
 */
public class ContentIterator extends ReleasableNativeObject {
    /**
     * Kept so calls can be refused once the owning document is no longer valid, and so Locations
     * can be built.
     */
    private Document _document;

    /**
     * Package-private, so iterators are only created within dpdoc; the int handle is widened to
     * long.
     */
    ContentIterator(Document document, int handle) {
        _document = document;
        setNativeHandle(handle);
    }

    private native static void nativeRelease(long handle);

    private native static String nativeNext(long handle, int flags);

    private native static String nativePrevious(long handle, int flags);

    private native static Object[] nativeGetCurentPosition(long handle);

    @Override
    protected void onRelease(long handle) {
        nativeRelease(getNativeHandle());
    }

    /**
     * Gets the content immediately after the iterator's current position.
     *
     * @param flags EnumSet<ContentIterationFlags>
     * @return String
     */
    public String next(EnumSet<dpdoc.ContentIterationFlags> flags) {
        // Returns null without calling native when the document or this iterator no longer has a
        // valid handle.
        if (_document == null || !_document.isValid() || !isValid()) {
            return null;
        }
        // toInt turns the flag set into the single int that native expects.
        return nativeNext(getNativeHandle(), dpdoc.ContentIterationFlags.toInt(flags));
    }

    /**
     * Gets the content immediately before the iterator's current position.
     *
     * @param flags EnumSet<ContentIterationFlags>
     * @return String
     */
    public String previous(EnumSet<dpdoc.ContentIterationFlags> flags) {
        if (_document == null || !_document.isValid() || !isValid()) {
            return null;
        }
        return nativePrevious(getNativeHandle(), dpdoc.ContentIterationFlags.toInt(flags));
    }

    /**
     * Retrieves the location in the document where the ContentIterator points
     *
     * @return Location
     */
    public Location getCurrentPosition() {
        if (_document == null || !_document.isValid() || !isValid()) {
            return null;
        }
        // A null array from native gives a null Location.
        Object[] params = nativeGetCurentPosition(getNativeHandle());
        if (params != null) {
            return new Location(_document, params);
        }
        return null;
    }
}
