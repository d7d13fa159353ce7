package com.talmetix.biblosReader.authenticator.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.talmetix.biblosReader.authenticator.account.SyncAdapter;

/**
 * Hosts the Biblos sync adapter for the system's sync manager.
 */
public class SyncService extends Service
{
	private static SyncAdapter syncAdapter = null;

	@Override
	public void onCreate() {
		super.onCreate();

		if (syncAdapter == null) {
			syncAdapter = new SyncAdapter(getApplicationContext(), true);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return syncAdapter.getSyncAdapterBinder();
	}
}
