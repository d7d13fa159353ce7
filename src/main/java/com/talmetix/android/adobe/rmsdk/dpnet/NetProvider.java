/*
 * Opens HTTP streams for native code. setProvider hands a valid provider's handle to native code
 * and stores the provider for getProvider. Native code then calls the private open, which wraps
 * the client handle it passes, converts the capability bits and returns the new stream's native
 * handle. Every opened stream is tracked, so onRelease can release all of them before freeing the
 * provider's own native object.
 */
package com.talmetix.android.adobe.rmsdk.dpnet;

import android.content.Context;
import android.util.Log;

import com.talmetix.android.adobe.rmsdk.ReleasableNativeObject;
import com.talmetix.android.adobe.rmsdk.dpio.Stream;
import com.talmetix.android.adobe.rmsdk.dpio.StreamClient;
import com.talmetix.android.adobe.rmsdk.dpio.StreamClientNativeWrapper;
import com.talmetix.android.adobe.rmsdk.dpio.dpio;

import java.net.URL;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class NetProvider extends ReleasableNativeObject {

    private static NetProvider _provider = null;
    private List<HttpURLConnectionStream> _httpURLConnectionStreams = new ArrayList<HttpURLConnectionStream>();

    @SuppressWarnings("unused")
    private NetProvider() {
    }

    private native long nativeCreate();

    private static native void nativeRelease(long lh);

    public NetProvider(Context context) {
        setNativeHandle(nativeCreate());
        // Throws NullPointerException when the native object cannot be created, so a provider
        // without a native handle is not returned to callers.
        if (!isValid()) {
            throw new NullPointerException(
                    "Cannot create object in native code");
        }
    }

    private static native void nativeSetProvider(long lh);

    public Stream open(String method, URL url, StreamClient streamClient,
                       EnumSet<dpio.StreamCapabilities> capabilities, byte[] dataToPost) {
        HttpURLConnectionStream httpURLConnectionStream = new HttpURLConnectionStream(method, url, streamClient, capabilities, dataToPost);
        // Each stream stays in the list until onRelease, even after being released on its own.
        _httpURLConnectionStreams.add(httpURLConnectionStream);
        return httpURLConnectionStream;
    }

    @Override
    protected void onRelease(long lh) {
        //Clear streams
        for (HttpURLConnectionStream httpURLConnectionStream : _httpURLConnectionStreams) {
            httpURLConnectionStream.release();
        }
        _httpURLConnectionStreams.clear();
        nativeRelease(lh);
    }

    public static void setProvider(NetProvider provider) {
        // An invalid provider is ignored, so neither native code nor getProvider sees it.
        if (provider.isValid()) {
            nativeSetProvider(provider.getNativeHandle());
            _provider = provider;
        }
    }

    public static NetProvider getProvider() {
        return _provider;
    }

    // Called from native code; returns the native handle of the opened stream
    @SuppressWarnings("unused")
    private long open(String method, String url, long streamClient, int capabilities, byte[] dataToPost) {
        Log.i("NetProvider", "open() " + method + " " + url + " " + streamClient + " " + capabilities);
        // Returns 0 both when this provider is invalid and when opening fails, for example on a
        // malformed URL. Native code receives no error text.
        if (isValid()) {
            Stream stream;
            try {
                stream = open(method, new URL(url), new StreamClientNativeWrapper(streamClient), dpio.StreamCapabilities.toEnumSet(capabilities), dataToPost);
                return ((HttpURLConnectionStream) stream).getNativeHandle();
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }
        return 0;
    }

}
