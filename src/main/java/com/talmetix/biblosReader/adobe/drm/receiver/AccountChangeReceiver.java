/*
 * On each broadcast it receives, it only calls MidiapolisAccountManager.get with the context and
 * discards the result. The intent's contents are never read.
 */
package com.talmetix.biblosReader.adobe.drm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talmetix.android.midiapolis.shared.account.MidiapolisAccountManager;

public class AccountChangeReceiver extends BroadcastReceiver {

   public static final String TAG = AccountChangeReceiver.class.getSimpleName();

   @Override
   public void onReceive( Context context, Intent intent ) {
      MidiapolisAccountManager.get( context );
   }

}
