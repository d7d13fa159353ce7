/*
 * Contract for a readable source: a caller attaches a StreamClient, then calls requestInfo and
 * requestBytes, and results come back through that client.
 */
package com.talmetix.android.adobe.rmsdk.dpio;

import java.util.EnumSet;

public interface Stream {

    public void setStreamClient(StreamClient client);

    public EnumSet<dpio.StreamCapabilities> getCapabilities();

    public void requestInfo();

    public void reportWriteError(String errorText);

    public void requestBytes(int offset, int size);

    public void release();
}
