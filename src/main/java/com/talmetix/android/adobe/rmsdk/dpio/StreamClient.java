/*
 * Callbacks through which a Stream delivers header properties, total length, byte ranges and
 * errors to its reader.
 */
package com.talmetix.android.adobe.rmsdk.dpio;

public interface StreamClient {

	public void propertyReady(String property, String value);

	public void propertiesReady();

	public void reportError(String errorTest);

	public void totalLengthReady(int totalLength);

	public void bytesReady(int offset, byte[] data, boolean last);
}
