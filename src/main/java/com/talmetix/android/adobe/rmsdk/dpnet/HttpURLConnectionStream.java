/*
 * Serves an HTTP request as a Stream. The first requestInfo or requestBytes call starts one
 * background thread. That thread sends the request, reports headers and length to the
 * StreamClient, then delivers the body in chunks of at most MAX_DELIVERY_CHUNK_SIZE bytes. The
 * caller and the worker share requestBytesInfoList: requestBytes writes a plan of (offset, size)
 * chunks, and run polls until a plan exists before it reads the body. Received bytes collect in a
 * Buffer and leave from its front as each planned chunk fills. Failures and non-200 responses
 * reach the client through reportWriteError.
 */
package com.talmetix.android.adobe.rmsdk.dpnet;

import android.util.Pair;

import com.talmetix.android.adobe.rmsdk.ReleasableNativeObject;
import com.talmetix.android.adobe.rmsdk.dpio.Stream;
import com.talmetix.android.adobe.rmsdk.dpio.StreamClient;
import com.talmetix.android.adobe.rmsdk.dpio.StreamClientNativeWrapper;
import com.talmetix.android.adobe.rmsdk.dpio.dpio;
import com.talmetix.android.shared.base.Joiner;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class HttpURLConnectionStream extends ReleasableNativeObject implements Stream {

    public static final String TAG = HttpURLConnectionStream.class.getSimpleName();
    public static final int MAX_DELIVERY_CHUNK_SIZE = 4096;

    private StreamClient _streamClient;
    /**
     * Set on the first requestInfo call, so later calls, including those from requestBytes, do not
     * start a second worker thread.
     */
    private boolean _request_info_method_called = false;
    private Thread thread = null;
    private HttpURLConnectionRunnable httpURLConnectionRunnable;

    HttpURLConnectionStream(String method, URL url, StreamClient streamClient, EnumSet<dpio.StreamCapabilities> capabilities, byte[] dataToPost) {
        setNativeHandle(nativeCreate());
        if (!isValid()) {
            throw new NullPointerException(
                    "Cannot create object in native code");
        }
        _streamClient = streamClient;
        httpURLConnectionRunnable = new HttpURLConnectionRunnable(method, url, dataToPost);
    }

    private native long nativeCreate();

    private static native void nativeRelease(long lh);

    @Override
    protected void onRelease(long lh) {
        nativeRelease(getNativeHandle());
    }

    @Override
    public void requestInfo() {
        if (isValid() && !_request_info_method_called) {
            _request_info_method_called = true;
            thread = new Thread(httpURLConnectionRunnable);
            thread.start();
        }
    }

    @Override
    public void reportWriteError(String errorText) {
        if (isValid()) {
            if (_streamClient != null) {
                _streamClient.reportError(errorText);
            }
        }
    }

    @Override
    public void requestBytes(int offset, int size) {
        if (isValid()) {
            // Starts the worker if needed, then queues the chunk plan that run waits for after the
            // headers.
            if (!_request_info_method_called) {
                requestInfo();
            }
            httpURLConnectionRunnable.requestBytes(offset, size);
        }
    }

    @Override
    public EnumSet<dpio.StreamCapabilities> getCapabilities() {
        // The reported set is fixed at {SC_SYNCHRONOUS}, whatever capabilities the constructor
        // received.
        EnumSet<dpio.StreamCapabilities> capabilities = EnumSet
                .of(dpio.StreamCapabilities.SC_SYNCHRONOUS);
        return capabilities;
    }

    @Override
    public void setStreamClient(StreamClient client) {
        if (isValid()) {
            _streamClient = client;
        }
    }

    // Called from native code with a native stream client handle
    @SuppressWarnings("unused")
    private void setStreamClient(long scHandle) {
        // A zero handle detaches the client; any other handle is wrapped so that callbacks reach
        // native code.
        if (scHandle == 0) {
            _streamClient = null;
        } else {
            _streamClient = new StreamClientNativeWrapper(scHandle);
        }
    }

    class HttpURLConnectionRunnable implements Runnable {
        String method;
        URL url;
        byte[] dataToPost;
        /**
         * Chunk plan written by requestBytes and consumed by run. Null means no read has been
         * requested yet. Each requestBytes call replaces the plan rather than appending to it.
         */
        private List<Pair<Integer, Integer>> requestBytesInfoList = null;
        private HttpURLConnection httpURLConnection = null;

        HttpURLConnectionRunnable(String method, URL url, byte[] dataToPost) {
            this.method = method;
            this.url = url;
            this.dataToPost = dataToPost;
        }

        public void requestBytes(int offset, int size) {
            int _offset = offset;
            int _size = size;
            // -1 or Integer.MAX_VALUE means read to the end. The size is only known once run has
            // the response, so a single (offset, -1) entry is queued for run to resolve.
            if (size == -1 || size == Integer.MAX_VALUE) {
                List<Pair<Integer, Integer>> toEnd = new ArrayList<Pair<Integer, Integer>>();
                toEnd.add(new Pair<Integer, Integer>(offset, -1));
                requestBytesInfoList = toEnd;
                return;
            }
            // Splits the range into consecutive chunks of at most MAX_DELIVERY_CHUNK_SIZE bytes.
            // Offset 100 with size 10000 gives (100,4096), (4196,4096) and (8292,1808). Because of
            // the do-while, size 0 still queues one zero-size chunk.
            List<Pair<Integer, Integer>> list = new ArrayList<Pair<Integer, Integer>>();
            int remaining = _size;
            do {
                int sz = Math.min(remaining, MAX_DELIVERY_CHUNK_SIZE);
                Pair<Integer, Integer> p = new Pair<Integer, Integer>(_offset, sz);
                list.add(p);
                _offset += sz;
                remaining -= sz;
            } while (remaining > 0);
            requestBytesInfoList = list;
        }

        @Override
        public void run() {
            try {
                httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod(method);
                httpURLConnection.setDoInput(true);
                httpURLConnection.setInstanceFollowRedirects(true);
                // A non-empty body switches the request to output mode, and the body is fully
                // written before connect. A null dataToPost throws here and is reported through
                // the catch.
                if (dataToPost.length > 0) {
                    httpURLConnection.setDoOutput(true);
                    httpURLConnection.setRequestProperty("Content-Type", "application/vnd.adobe.adept+xml");
                    OutputStream os = httpURLConnection.getOutputStream();
                    BufferedOutputStream bos = new BufferedOutputStream(os);
                    bos.write(dataToPost);
                    bos.flush();
                    bos.close();
                    os.close();
                }
                httpURLConnection.connect();
                // Only HTTP 200 counts as success. Any other code, including 206, is reported with
                // the response message.
                if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    for (Map.Entry<String, List<String>> entry : httpURLConnection.getHeaderFields().entrySet()) {
                        // HttpURLConnection files the status line under a null key, so it is
                        // passed on as the Status property. Content-Length is left out because the
                        // length goes through totalLengthReady, where -1 means unknown. Multiple
                        // values for one header are joined with a comma and a space.
                        if (entry.getKey() == null) {
                            _streamClient.propertyReady("Status", Joiner.on(", ").join(entry.getValue()));
                        } else if (!entry.getKey().equalsIgnoreCase("Content-Length")) {
                            _streamClient.propertyReady(entry.getKey(), Joiner.on(", ").join(entry.getValue()));
                        }
                    }
                    if (!httpURLConnection.getHeaderFields().containsKey("Content-Type"))
                        _streamClient.propertyReady("Content-Type", "application/octet-stream");

                    _streamClient.totalLengthReady(httpURLConnection.getContentLength());
                    _streamClient.propertiesReady();

                    // Polls every 200 ms until a requestBytes call supplies a plan, and keeps
                    // waiting for as long as none arrives.
                    while (requestBytesInfoList == null) {
                        Thread.sleep(200);
                    }
                    // A read-to-end request gets its size here from Content-Length. Without one,
                    // full chunks are passed on as they arrive and the rest goes last at end of stream.
                    int toEndOffset = -1;
                    Pair<Integer, Integer> first = requestBytesInfoList.get(0);
                    if (first.second == -1) {
                        // With a known length, the read-to-end entry is replaced by a normal plan.
                        // Request (0,-1) with length 10000 becomes chunks of 4096, 4096 and 1808
                        // bytes.
                        if (httpURLConnection.getContentLength() >= 0) {
                            requestBytes(first.first, httpURLConnection.getContentLength());
                        } else {
                            toEndOffset = first.first;
                            // An empty plan leaves the per-chunk loop below with nothing to do, so
                            // all data goes through the toEndOffset path.
                            requestBytesInfoList = new ArrayList<Pair<Integer, Integer>>();
                        }
                    }

                    InputStream is = httpURLConnection.getInputStream();
                    DataInputStream dis = new DataInputStream(is);
                    byte[] data = new byte[MAX_DELIVERY_CHUNK_SIZE];
                    Buffer buffer = new Buffer();
                    int length;
                    for (length = dis.read(data); length != -1; length = dis.read(data)) {
                        buffer.add(data, length);
                        // In read-to-end mode, full chunks are sent only while more than one chunk
                        // is buffered. This keeps a remainder of 1 to 4096 bytes for the final
                        // last=true call. For example, 5000 buffered bytes send 4096 and keep 904.
                        while (toEndOffset >= 0 && buffer.size() > MAX_DELIVERY_CHUNK_SIZE) {
                            _streamClient.bytesReady(toEndOffset, buffer.get(MAX_DELIVERY_CHUNK_SIZE), false);
                            toEndOffset += MAX_DELIVERY_CHUNK_SIZE;
                        }
                        // Planned chunks are served in order, each taken from the front of the
                        // buffer once enough bytes have arrived. The first chunk that cannot be
                        // filled ends the pass until the next read. A pair's offset is only passed
                        // on as a label; the bytes come in body order. last is true for whichever
                        // chunk is currently the final plan entry.
                        for (Iterator<Pair<Integer, Integer>> iterator = requestBytesInfoList.iterator(); iterator.hasNext(); ) {
                            Pair<Integer, Integer> p = iterator.next();
                            if (buffer.size() < p.second) break;
                            _streamClient.bytesReady(p.first, buffer.get(p.second), !iterator.hasNext());
                            iterator.remove();
                        }
                    }
                    // Sends the read-to-end remainder as the final chunk. An empty body delivers
                    // nothing here.
                    if (toEndOffset >= 0 && buffer.size() > 0) {
                        _streamClient.bytesReady(toEndOffset, buffer.get(buffer.size()), true);
                    }
                    dis.close();
                    is.close();
                } else {
                    // The message reaches the client only while this stream is valid and a client
                    // is set.
                    reportWriteError(httpURLConnection.getResponseMessage());
                }
                httpURLConnection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
                reportWriteError(e.getLocalizedMessage());
            } finally {
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }
        }
    }

    /**
     * Growable byte queue: add appends at the end and get removes from the front. Each call
     * reallocates and copies the whole content.
     */
    class Buffer {
        private byte[] buffer = null;
        private int size = 0;

        public void add(byte[] data, int sz) {
            if (buffer == null) {
                buffer = new byte[sz];
            } else {
                byte[] tmpBuffer = buffer;
                buffer = new byte[size + sz];
                System.arraycopy(tmpBuffer, 0, buffer, 0, size);
            }
            System.arraycopy(data, 0, buffer, size, sz);
            size += sz;
        }

        public int size() {
            return size;
        }

        /**
         * Removes and returns the first sz bytes and shifts the rest down. sz must not exceed
         * size(), or arraycopy throws IndexOutOfBoundsException.
         */
        public byte[] get(int sz) {
            byte[] subBuffer = new byte[sz];
            System.arraycopy(buffer, 0, subBuffer, 0, sz);
            byte[] tmpBuffer = buffer;
            buffer = new byte[size - sz];
            System.arraycopy(tmpBuffer, sz, buffer, 0, size - sz);
            size -= sz;
            return subBuffer;
        }
    }
}
