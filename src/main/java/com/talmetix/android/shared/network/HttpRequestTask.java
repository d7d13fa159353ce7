/*
 * Base for tasks that fetch over HTTP, exposing the URL each subclass requests.
 */
package com.talmetix.android.shared.network;

import com.talmetix.android.shared.task.Task;

import java.net.URL;

public abstract class HttpRequestTask<V> extends Task<V>
{
    public static final String TAG = HttpRequestTask.class.getSimpleName();

    public abstract URL getURL();
}
