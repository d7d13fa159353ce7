/*
 * Exposes a binder that signs a user in to the Biblos store by trading a login and password for an
 * access token. onBind hands out the single stub held in mAccountService. Its logIn and
 * getAuthToken both go through retrieveToken, which calls BiblosAPI.loginSync and reads the JSON
 * reply. Results come back as Bundles keyed "booleanResult", with "authtoken" on success or
 * "errorCode" and "errorMessage" on failure, while performSync and logOut do no network work.
 */
package com.talmetix.biblosReader.authenticator.service;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.talmetix.android.midiapolis.shared.service.IMidiapolisAccountService;
import com.talmetix.android.shared.util.SystemUtil;
import com.talmetix.biblosReader.R;
import com.talmetix.biblosReader.authenticator.account.BiblosAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class BiblosLoginService extends Service
{
	public static final String TAG = BiblosLoginService.class.getSimpleName();

	public BiblosLoginService() {
		Log.i(TAG, "BiblosLoginService started");
	}
	@Override
	public IBinder onBind(Intent intent) {
		Log.i(TAG, "onBind()");
		return mAccountService.asBinder();
	}

	/**
	 * Returns the "access_token" value, or null when there is no reply, the reply is not a JSON
	 * object, it has an "error" key, or the token key is missing; e.g. {"error":"x"} gives null
	 * and {"access_token":"t"} gives "t".
	 */
	private String retrieveToken(String login, String password) {

		Log.i(TAG, "retrieveToken()");

		String res = BiblosAPI.loginSync(getApplicationContext(), login, password);

		Log.e(TAG, "retrieveToken: response received: " + (res != null));

		if(res != null) {

			JSONObject objError = null;
			try {
				objError = new JSONObject(res);
				Log.d(TAG, "retrieveToken: response parsed");
			} catch (JSONException e) {
			}
			// the response is not valid JSON
			if(objError == null) {
				return null;
			}
			String errorMessage = null;
			try {
				errorMessage = objError.getString("error");
			} catch (JSONException ignored) {}
			
			// getString throws on a missing key, so errorMessage stays null only when the reply
			// has no "error" key.
			if(errorMessage == null) {
				try {
					return objError.getString("access_token");
				} catch (JSONException e) {
				}
			} else {
				return null;
			}
		}

		return null;
	}

	private IMidiapolisAccountService mAccountService = new IMidiapolisAccountService.Stub() {

		@Override
		public Bundle logIn(String login, String password, Bundle option) throws RemoteException {
			
			Log.i(TAG, "logIn()");
			
			// The network check comes before any login call, so an offline device gets errorCode 3
			// without a request being sent.
			if (!SystemUtil.isNetworkConnectionAvailable(BiblosLoginService.this)) {
				Bundle res = new Bundle();
				res.putBoolean("booleanResult", false);
				res.putInt("errorCode", 3);
				res.putString("errorMessage", getString(R.string.reason_waitng_for_network));
				
				return res;
			}

			String token = retrieveToken(login, password);
			// TextUtils.isEmpty treats both null and an empty token as a failed login.
			if(!TextUtils.isEmpty(token)) {
				
				Bundle res = new Bundle();
				res.putString("authtoken", token);
				res.putBoolean("booleanResult", true);

				return res;
			}
			Bundle res = new Bundle();
			// errorCode 9 is added only on API 18 and later; older callers get just the flag and
			// the message.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				res.putInt("errorCode", 9);
			}
			res.putBoolean("booleanResult", false);
			res.putString("errorMessage", getString(R.string.biblos_invalid_login_data));
			
			return res;
		}
		
		@Override
		public SyncResult performSync(Account account,Bundle options) throws RemoteException {
			
			return new SyncResult();
		}
		
		@Override
		public Bundle logOut(Account account, Bundle options) throws RemoteException {

			// options must be non-null here because toString is called on it.
			Log.i(TAG, "logOut() login: " + account.name + " option: " + options.toString());

			Bundle res = new Bundle();
			res.putBoolean("booleanResult", true);

			return res;
		}
		
		@Override
		public String getAuthTokenType() {
			
			return "biblos.store";
		}

		@Override
		public Bundle getAuthToken(Account account, Bundle options) {

			// Logs in again with the stored password on each call; unlike logIn there is no
			// network check, and a failure carries no errorMessage.
			String password = AccountManager.get(BiblosLoginService.this).getPassword(account);
			String authToken = retrieveToken(account.name, password);

			Bundle res = new Bundle();

			if(authToken != null) {

				res.putString("authtoken", authToken);
				res.putBoolean("booleanResult", true);
			} else {
				res.putBoolean("booleanResult", false);

			}
			return res;
		}
	};
}
