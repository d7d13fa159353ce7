/*
 * Adapts a native stream client handle to the StreamClient interface, so that Java streams such as
 * HttpURLConnectionStream can report to native code. Each callback passes its arguments, together
 * with the stored handle, to a matching static native method. Each callback does nothing once
 * isValid() is false.
 */
package com.talmetix.android.adobe.rmsdk.dpio;

import com.talmetix.android.adobe.rmsdk.ReleasableNativeObject;

public class StreamClientNativeWrapper extends ReleasableNativeObject
		implements StreamClient {

	public static final String TAG = StreamClientNativeWrapper.class
			.getSimpleName();

	@SuppressWarnings("unused")
	private StreamClientNativeWrapper() {
	}

	public StreamClientNativeWrapper(long lh) {
		setNativeHandle(lh);
	}

	@SuppressWarnings("unused")
	private static native void nativePropertyReady(long lh, String property,
			String value);

	@Override
	public void propertyReady(String property, String value) {
		if (isValid()) {
			nativePropertyReady(getNativeHandle(), property, value);
		}
	}

	@SuppressWarnings("unused")
	private static native void nativePropertiesReady(long lh);

	@Override
	public void propertiesReady() {
		if (isValid()) {
			nativePropertiesReady(getNativeHandle());
		}
	}

	@SuppressWarnings("unused")
	private static native void nativeReportError(long lh, String errorTest);

	@Override
	public void reportError(String errorTest) {
		if (isValid()) {
			nativeReportError(getNativeHandle(), errorTest);
		}
	}

	@SuppressWarnings("unused")
	private static native void nativeTotalLengthReady(long lh, int totalLength);

	@Override
	public void totalLengthReady(int totalLength) {
		if (isValid()) {
			nativeTotalLengthReady(getNativeHandle(), totalLength);
		}
	}

	@SuppressWarnings("unused")
	private static native void nativeBytesReady(long lh, int offset,
			byte[] data, boolean last);

	/**
	 * The data array is passed unchanged, and last flags the final chunk of a request.
	 */
	@Override
	public void bytesReady(int offset, byte[] data, boolean last) {
		if (isValid()) {
			nativeBytesReady(getNativeHandle(), offset, data, last);
		}
	}

	/**
	 * No native call is made here, so releasing this wrapper does not free the native client it
	 * points to.
	 */
	@Override
	protected void onRelease(long lh) {
	}
}
