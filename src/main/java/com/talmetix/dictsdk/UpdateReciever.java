/*
 * On any broadcast it receives, asks DictSDK to repeat the current widget's search.
 */
package com.talmetix.dictsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UpdateReciever extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        DictSDK.needUpdate();
    }
}
