/*
 * Login screen that signs in either through its form or quietly, when the launching intent carries
 * non-empty "authAccount" and "password" extras; in that case a no-display theme is used and
 * authorization starts at once. doAuthorization loads the account services on a background thread,
 * then on the main thread builds an AuthenticatorTask over every loaded service or only the one
 * matching the "authtoken_type" extra. Its Bundle result goes through an AuthenticatorReceiver.
 * The destroyed flag keeps a late background completion from starting a task once the activity is
 * gone.
 */
package com.talmetix.biblosReader.authenticator.ui.activity;

import android.accounts.Account;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;

import com.talmetix.android.midiapolis.shared.service.IMidiapolisAccountService;
import com.talmetix.android.shared.receiver.BaseReceiver;
import com.talmetix.android.shared.ui.activity.SimpleAuthenticatorActivity;
import com.talmetix.biblosReader.R;
import com.talmetix.biblosReader.authenticator.account.AuthenticatorReceiver;
import com.talmetix.biblosReader.authenticator.account.AuthenticatorTask;
import com.talmetix.biblosReader.authenticator.account.BiblosAccountServiceContainer;

public class AuthenticatorActivity extends SimpleAuthenticatorActivity
{
	public static final String	TAG	= AuthenticatorActivity.class.getSimpleName();
	
	private BiblosAccountServiceContainer accountServiceContainer;

	private boolean destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

    	// The theme is set before super.onCreate, because the views looked up right after it
    	// already exist once that call returns.
    	if(isQuietAuthorization()) {
        	setTheme(android.R.style.Theme_NoDisplay);
        }

        super.onCreate(savedInstanceState);

        TextView tvTitle = (TextView) findViewById(R.id.activity_login_title);
        tvTitle.setText(getString(R.string.midiapolis_authenticator_if_you_have_an_account_please_login));
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        accountServiceContainer = new BiblosAccountServiceContainer(this);
        
        // Uses the same test as isQuietAuthorization, so the quiet path starts authorization here
        // without waiting for user input.
        Bundle params = getIntent().getExtras();
        if(params != null) {
	        String authAccount = params.getString("authAccount");
	        String password = params.getString("password");
	        if(!TextUtils.isEmpty(authAccount) && !TextUtils.isEmpty(password)) {
	        	
		        doAuthorization(authAccount, password);
	        }
        }
    }
    
    /**
     * In quiet mode the extras are known to be non-null, because isQuietAuthorization returned
     * true.
     */
    private  String getLoginUser() {
    	if(isQuietAuthorization()) {
    		return getIntent().getExtras().getString("authAccount");
    	} else {
    		return ((TextView) findViewById(R.id.activity_login_user)).getText().toString();
    	}
    }
    
    private  String getPassword() {
    	if(isQuietAuthorization()) {
    		return getIntent().getExtras().getString("password");
    	} else {
    		return ((TextView) findViewById(R.id.activity_login_password)).getText().toString();
    	}
    }
    
    @Override
	protected void onDestroy() {
    	
    	// Set before unloading so that a pending onPostExecute sees it and unloads any services
    	// loaded after this point.
    	destroyed = true;
    	accountServiceContainer.unloadServices();
    	
		super.onDestroy();
	}

    @Override
    protected void doOnFirstSync() {
    }
    
    /**
     * Both extras must be non-empty; if either is missing the form is shown instead.
     */
    private  boolean isQuietAuthorization() {

    	Bundle params = getIntent().getExtras();
    	if(params == null) {
    		return false;
    	}
        String authAccount = params.getString("authAccount");
        String password = params.getString("password");
        if(!TextUtils.isEmpty(authAccount) && !TextUtils.isEmpty(password)) {

        	return true;
        }
    	return false;
    }
    
    private Bundle getOptions() {

    	return getIntent().getExtras();
    }

	@Override
	protected  void doAuthorization(final String user, final String password) {

		final AuthenticatorReceiver receiver = new AuthenticatorReceiver(this);
		receiver.setErrorHandler(this);
		receiver.setResultHandler(new BaseReceiver.Handler<Bundle>() {

			@Override
			public void onResult(Bundle res) {

				// getBoolean returns false for a missing key, so a Bundle without "booleanResult"
				// counts as a failure.
				if(res.getBoolean("booleanResult")) {

					Account account = new Account(user, "si.biblos");
					onAuthenticationFinished(account, true);
				} else {

					// The failure Bundle becomes the authenticator result before the error message
					// is passed on as an Exception.
					AuthenticatorActivity.this.setAccountAuthenticatorResult(res);
					AuthenticatorActivity.this.onResult(new Exception(res.getString("errorMessage")));
				}
			}
		});

		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {

				Log.i(TAG, "doInBackground()");

				// blockingLoadServices waits until the services are loaded, which is why it runs
				// off the main thread.
				AuthenticatorActivity.this.accountServiceContainer.blockingLoadServices();

				return null;
			}

			@Override
			protected void onPostExecute(Void v) {

				Log.i(TAG, "onPostExecute()");

				if(destroyed) {
					AuthenticatorActivity.this.accountServiceContainer.unloadServices();
					return;
				}

				// Credentials are read only now, so the form values used are the ones present once
				// the services are ready.
				AuthenticatorTask task = new AuthenticatorTask(getLoginUser(), getPassword(), getOptions());
				task.setOnTaskResultCallback(receiver);
				String authTokenType = getIntent().getStringExtra("authtoken_type");

				// With no token type requested, every loaded service is tried; otherwise only the
				// service mapped to that type is tried.
				if(TextUtils.isEmpty(authTokenType)) {

					for(IMidiapolisAccountService service : AuthenticatorActivity.this.accountServiceContainer) {

						task.add(new AuthenticatorTask.Item(service));
					}
				} else {

					IMidiapolisAccountService service = AuthenticatorActivity.this.accountServiceContainer.getServiceForAuthTokenType(authTokenType);
					task.add(new AuthenticatorTask.Item(service));
				}
				task.execute();
			}
		}.execute();
	}
    
    @Override
    public  void onResult(Exception ex) {
    	
    	// A quiet authorization has no visible form, so on a result it just closes instead of
    	// showing the error.
    	if (this.isQuietAuthorization()) {
    		
    		finish();
    	} else {
    		
    		super.onResult(ex);
    	}
    }
}
