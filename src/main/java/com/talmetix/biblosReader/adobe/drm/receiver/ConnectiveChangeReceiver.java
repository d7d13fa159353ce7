/*
 * Accepts broadcasts but does nothing with them, because onReceive has an empty body and ignores
 * every intent.
 */
package com.talmetix.biblosReader.adobe.drm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ConnectiveChangeReceiver extends BroadcastReceiver {

   public static final String TAG = ConnectiveChangeReceiver.class.getSimpleName();

   @Override
   public void onReceive( Context context, Intent intent ) {
   }

}
