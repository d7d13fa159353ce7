package com.talmetix.android.adobe.rmsdk.dpdoc;

import com.talmetix.android.adobe.rmsdk.ReleasableNativeObject;

/**
 * This class forwards messages from the native Renderer to its listener.<br>
 * Internal use only - Native object
 */
class RendererClient extends ReleasableNativeObject {

    private Renderer.OnRendererListener _onRendererListener = null;

    /**
     * Throws NullPointerException if the native object cannot be created, so an instance always
     * starts with a valid handle.
     */
    RendererClient() {
        setNativeHandle(nativeCreate());
        if (!isValid()) {
            throw new NullPointerException("Cannot create object in native code");
        }
    }

    /**
     * Called from native code. Reports are dropped once the client is released or while no
     * listener is set.
     */
    public void reportRendererError(final String error) {
        if (isValid() && _onRendererListener != null) {
            _onRendererListener.reportRendererError(error);
        }
    }

    public void requestRepaint(int x, int y, int width, int height) {
        if (isValid() && _onRendererListener != null) {
            _onRendererListener.requestRepaint(x, y, width, height);
        }
    }

    /**
     * Returns the details of a mouse [movement] click event.
     *
     * @param areaType Represents the nature of the area as a quality of a {@link dpdoc.HighlightType}.
     * @param linkIndex The link index
     * @param cursorType the cursor type to show on the link. Converted into a CursorType in Java.
     * @param url The URL contained in the link
     * @param target The locator within the URI contained in the link
     */
    public void reportMouseLocationInfo(int areaType, int linkIndex, int cursorType, String url, String target) {
        if (isValid() && _onRendererListener != null) {
            // The raw ints from native code become enums through fromValue, so the values must
            // match HighlightType and CursorType.
            MouseLocationInfo mouseLocationInfo = new MouseLocationInfo(dpdoc.HighlightType.fromValue(areaType),
                    linkIndex, dpdoc.CursorType.fromValue(cursorType), url, target);
            _onRendererListener.reportMouseLocationInfo(mouseLocationInfo);
        }
    }

    public void navigateToURL(String url, String target) {
        if (isValid() && _onRendererListener != null) {
            _onRendererListener.navigateToURL(url, target);
        }
    }

    public void reportInternalNavigation() {
        if (isValid() && _onRendererListener != null) {
            _onRendererListener.reportInternalNavigation();
        }
    }

    public void reportPageChanged(Object[] outputObjects) {
        if (isValid() && _onRendererListener != null) {
            // The raw array is wrapped in CurrentPagesInfo only when a listener will receive it.
            _onRendererListener.reportPageChanged(new CurrentPagesInfo(outputObjects));
        }
    }

    @Override
    protected void onRelease(long nativeHandle) {
        // The listener reference is not cleared here, but the isValid() checks stop further
        // delivery.
        nativeRelease(nativeHandle);
    }

    public void setOnRendererListener(Renderer.OnRendererListener onRendererListener) {
        // Accepts null, which makes every forwarding method a no-op.
        _onRendererListener = onRendererListener;
    }

    /* Native object handle management */

    private native long nativeCreate();

    private static native void nativeRelease(long nativeHandle);
}
