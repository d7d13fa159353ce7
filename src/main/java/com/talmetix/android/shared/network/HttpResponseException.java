package com.talmetix.android.shared.network;

import java.io.IOException;

/**
 * An HTTP answer whose status code is not the one expected.
 */
public class HttpResponseException extends IOException {
    public HttpResponseException(int statusCode) {
        super("HTTP status " + statusCode);
    }
}
