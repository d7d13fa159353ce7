/*
 * Wraps the platform AccountManager for one account type and turns its result Bundles into
 * Response objects. A process-wide instance is created lazily by get and keeps the first Context
 * and AccountManager it was given. Lookups such as getAccount read the first account of the type
 * named by the account_type string resource. Token requests go through getAuthToken, which reports
 * to a Response.Callback via AccountManagerCallbackImpl, or through blockingGetAuthToken, which
 * holds the caller on a one-slot queue until the platform callback fills it. Failures and
 * cancellations come back as Response bundles with booleanResult false rather than as thrown
 * exceptions.
 */
package com.talmetix.android.midiapolis.shared.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorDescription;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.talmetix.android.midiapolis.shared.R;
import com.talmetix.android.shared.base.Preconditions;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class MidiapolisAccountManager {

	public static final String ACCOUNT_TYPE = "com.midiapolis";
	public static final String ACTION_ACCOUNT_CREATED = "com.talmetix.android.intent.action.ACTION_MIDIAPOLIS_ACCOUNT_CREATED";
	public static final String ACTION_BIND_ACCOUNT_SERVICE = "com.talmetix.android.intent.action.BIND_ACCOUNT_SERVICE";
	public static final String CATEGORY_ACCOUNT_SERVICE = "com.talmetix.android.intent.category.ACCOUNT_SERVICE";
	public static final String AUTHTOKEN_TYPE_STORE = "midiapolis.store";
	public static final String AUTHTOKEN_TYPE_DRIVE = "midiapolis.drive";
	public static final String AUTHTOKEN_TYPE_ADOBE = "midiapolis.drm";
	public static final String AUTHTOKEN_TYPE_NEWS = "midiapolis.news";

	public static final String KEY_AUTHTOKEN_TYPE = "authtoken_type";
	public static final String KEY_AUTH_PROVIDER = "authProvider";

	/**
	 * Read-only view over one result Bundle, either from AccountManager or from the fallback
	 * bundles built in this class; each getter reads one key and supplies a default when that key
	 * is absent.
	 */
	public static class Response {
		private Bundle data = null;

		private Response() {
		}

		private Response(Bundle bundle) {
			data = bundle;
		}

		/**
		 * Call getAccount to get the newly signed or registered account
		 * 
		 * @return new account
		 */
		public Account getAccount() {
			// The type always comes from ACCOUNT_TYPE; only the account name is read from the
			// bundle.
			String username = data.getString("authAccount");
			return new Account(username, ACCOUNT_TYPE);
		}

		/**
		 * Call getResult to determine if the request was successful
		 * 
		 * @return result of action (true = successful, false otherwise)
		 */
		public boolean getResult() {
			boolean result = data.getBoolean("booleanResult", false);
			// A bundle without booleanResult still counts as success when it carries a non-empty
			// token. For example, a getAuthToken reply holding only authAccount, accountType and
			// authtoken yields true.
			if (!result) {
				String token = getAuthToken();
				if (!TextUtils.isEmpty(token)) {
					result = true;
				}
			}
			return result;
		}

		/**
		 * Call isCancelable to determine if the request was user cancelable or
		 * failed other reasons
		 * 
		 * @return boolean result of if request was cancelable or not.
		 */
		public boolean isCancelable() {
			return getErrorCode() == AccountManager.ERROR_CODE_CANCELED;
		}

		/**
		 * Call getErrorMessage single or list of errors from sign in/registration failures Usually called when getResult() fails
		 * 
		 * @return errors from registration or signin
		 */
		public String getErrorMessage() {
			return data.getString("errorMessage", null);
		}

		/**
		 * Call getAuthToken to get the AuthToken that was created. Null if Registration fails
		 * 
		 * @return Auth Token
		 */
		public String getAuthToken() {
			return data.getString(AccountManager.KEY_AUTHTOKEN, null);
		}

		public int getErrorCode() {
			// -1 marks a bundle with no errorCode, such as the fallback bundles built in this
			// class, so isCancelable returns false for them.
			return data.getInt("errorCode", -1);
		}

		/**
		 * Call getIntet when you need to initiate the Account creation activity on the main ui thread
		 * 
		 * @return Intent containing account stuff
		 */
		public Intent getIntent() {
			// This key is present when the authenticator needs user input and no Activity was
			// given to launch it.
			return (Intent) data.getParcelable(AccountManager.KEY_INTENT);
		}
		
		public interface Callback {
			 void onResult(Response response);
		}
	}

	/**
	 * Adapts a Response.Callback to AccountManager's callback interface so that platform result
	 * Bundles reach the caller as Response objects.
	 */
	class AccountManagerCallbackImpl implements AccountManagerCallback<Bundle> {
		private Response.Callback callback;
		
		private AccountManagerCallbackImpl( Response.Callback callback ) {
			this.callback = callback;
		}

		@Override
		public void run(AccountManagerFuture<Bundle> future) {
			// Nothing is delivered when there is no callback or when the request was cancelled
			// through the future.
			if (callback != null && !future.isCancelled()) {
				try {
					Bundle result = future.getResult();
					callback.onResult(getResponseFromBundle(result));
				} catch (Exception e) {
					e.printStackTrace();
					Bundle data = new Bundle();
					data.putBoolean("booleanResult", false);
					data.putString("errorMessage", e.getMessage());
					callback.onResult(getResponseFromBundle(data));
				}
			}
		}
	}
	
	/**
	 * Process-wide singleton; the context and accountManager fields are fixed by the first get
	 * call.
	 */
	private static MidiapolisAccountManager instance;
	private Context context;

	private AccountManager accountManager;

	private MidiapolisAccountManager() {
	}

	private MidiapolisAccountManager(Context context) {
		this.context = context;
		accountManager = AccountManager.get(context);
	}

	/**
	 * Lazily creates the singleton on the first call; the context passed on any later call is
	 * ignored.
	 */
	public static MidiapolisAccountManager get(Context context) {
		if (instance == null) {
			instance = new MidiapolisAccountManager(context);
		}
		return instance;
	}

	public static Response getResponseFromBundle(Bundle bundle){
		return new Response(bundle);
	}
	
	public boolean hasAccount() {
		// True when at least one account of the type named by the account_type resource exists.
		Account[] accounts = this.accountManager.getAccountsByType(context.getString(R.string.account_type));
		return accounts.length > 0;
	}
	
	
	public boolean authenticatorAvailable(){
		AuthenticatorDescription[] authenticatorTypes = this.accountManager.getAuthenticatorTypes();
		// Linear scan of every installed authenticator for one whose type equals the account_type
		// resource.
		for(int i=0; i<authenticatorTypes.length; i++){
			AuthenticatorDescription desc = authenticatorTypes[i];
			if(desc.type.equals(context.getString(R.string.account_type))){
				return true;
			}
		}
		return false;
	}

	public Account getAccount() {
		Account[] accounts = this.accountManager.getAccountsByType(context.getString(R.string.account_type));
		if (accounts.length > 0) {
			// When several accounts of the type exist, the first one the platform returns is used
			// everywhere in this class.
			return accounts[0];
		} else {
			return null;
		}
	}


	public String getPassword() {
		Account account = getAccount();
		if (account == null) {
			// With no account there is no password, so null is returned without asking
			// AccountManager.
			return null;
		}
		String password = this.accountManager.getPassword(account);
		return password;
	}
	
	public void addAccount(Bundle optionsBundle, Activity activity, Response.Callback callback ){
		// The auth token type and required features are passed as null. Because the handler is
		// null, the platform runs the callback on the main thread.
		accountManager.addAccount(context.getString(R.string.account_type), null, null, optionsBundle, activity, new AccountManagerCallbackImpl(callback), null);
	}
	
	/**
	 * Waits for the current account's auth token and returns it as a Response. This must not run
	 * on the main thread: with a null handler the platform delivers the callback there, while this
	 * thread waits in take().
	 */
	public Response blockingGetAuthToken(String authTokenType, Bundle options, Activity activity){
		Account account = getAccount();
		
		Preconditions.checkNotNull(account);
		
		// One slot is enough because the callback adds exactly one Response on each path.
		BlockingQueue<Response> queue = new ArrayBlockingQueue<Response>(1);

		accountManager.getAuthToken(account, authTokenType, options, activity, new AccountManagerCallback<Bundle>() {

			
			@Override
			public void run(AccountManagerFuture<Bundle> future) {
				// Fallback for cancellation or failure: getResult returns false because there is
				// no token, but getAccount still names the requested account.
				Bundle data = new Bundle();
				data.putBoolean("booleanResult", false);
				data.putString("authAccount", account.name);
				data.putString("accountType", ACCOUNT_TYPE);
				if (!future.isCancelled()) {
					try {
						Bundle result = future.getResult();
						queue.add(getResponseFromBundle(result));
					} catch (Exception e) {
						e.printStackTrace();
						queue.add(getResponseFromBundle(data));
					}
				} else {
					queue.add(getResponseFromBundle(data));
				}
			}

		}, null);

		Response response = null;
		try {

			// Blocks until the callback has queued its Response.
			response = queue.take();

		} catch (InterruptedException e) {
			// On interruption, response stays null and null is returned.
			e.printStackTrace();
		}

		return response;
	}

	public void getAuthToken(String authTokenType, Bundle options, Activity activity, Response.Callback callback) {
		Preconditions.checkNotNull(authTokenType);
		
		Account account = getAccount();
		Preconditions.checkNotNull(account);
		
		// Without an Activity, the notifyAuthFailure=false overload is used, so a needed login
		// prompt comes back as an Intent (read via Response.getIntent) instead of being shown.
		// With an Activity, AccountManager starts the prompt itself.
		if( activity == null ){
			accountManager.getAuthToken(account, authTokenType, options, false, new AccountManagerCallbackImpl(callback), null);
		} else {
			accountManager.getAuthToken(account, authTokenType, options, activity, new AccountManagerCallbackImpl(callback), null);
		}
	}
}
