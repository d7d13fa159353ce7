/*
 * Receiver whose task already yields the handler's type, so results pass through unchanged.
 */
package com.talmetix.android.shared.receiver;

import android.content.Context;

public class SimpleReceiver<V> extends BaseReceiver<V, V> {
    public SimpleReceiver(Context context) {
        super(context);
    }

    @Override
    protected V toResult(V result) {
        return result;
    }
}
