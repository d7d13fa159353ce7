package com.talmetix.biblosReader.authenticator.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.talmetix.biblosReader.authenticator.account.Authenticator;

public class AccountAuthenticatorService extends Service
{
	public static final String	TAG = AccountAuthenticatorService.class.getSimpleName();
	private static Authenticator authenticator = null;


	@Override
	public void onCreate() {

		Log.i(TAG, "AccountAuthenticatorService created");

		super.onCreate();

		// The authenticator is static and is cleared in onDestroy, so a later onCreate in the same
		// process builds a new instance.
		if(authenticator == null) {
			authenticator = new Authenticator(this);
		}
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy()");
		authenticator.release();
		authenticator = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.i(TAG, "onBind()");
		// The binder comes from the authenticator, so this depends on onCreate having run first.
		return authenticator.getIBinder();
	}
}
