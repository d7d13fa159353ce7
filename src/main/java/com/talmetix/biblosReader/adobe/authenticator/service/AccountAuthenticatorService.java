/*
 * Keeps one Authenticator in a static field, created on the first onCreate and handed to binding
 * clients as its binder. onDestroy releases and clears it, so a later creation builds a fresh one.
 */
package com.talmetix.biblosReader.adobe.authenticator.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.talmetix.biblosReader.adobe.authenticator.account.Authenticator;

public class AccountAuthenticatorService extends Service {
    public final static String TAG = AccountAuthenticatorService.class.getSimpleName();
    private static Authenticator authenticator = null;

    @Override
    public void onCreate() {
        super.onCreate();
        if (authenticator == null) {
            authenticator = new Authenticator(this);
        }
    }

    @Override
    public void onDestroy() {
        authenticator.release();
        authenticator = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }
}
