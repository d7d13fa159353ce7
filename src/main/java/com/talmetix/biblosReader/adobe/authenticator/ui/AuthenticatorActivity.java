/*
 * Extends a base sign-in screen with a paged chooser of sign-in methods and runs authorization
 * through the account service. onCreate binds the service connection and loads the method list on
 * a background thread, then installs an adapter whose parse-end callback preselects the method
 * matching the current provider. doAuthorization builds a task from the service, the credentials
 * and the chosen provider, waits off the main thread for the bind, then runs the task. Its result
 * bundle either finishes authentication with a new account or reports an error. onDestroy unbinds.
 */
package com.talmetix.biblosReader.adobe.authenticator.ui;

import android.accounts.Account;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.talmetix.android.adobe.shared.authentication.AuthenticationServiceInfo;
import com.talmetix.android.shared.receiver.BaseReceiver;
import com.talmetix.android.shared.ui.activity.SimpleAuthenticatorActivity;
import com.talmetix.biblosReader.R;
import com.talmetix.biblosReader.adobe.authenticator.account.AuthenticatorReceiver;
import com.talmetix.biblosReader.adobe.authenticator.account.AuthenticatorTask;
import com.talmetix.biblosReader.adobe.authenticator.service.AccountServiceConnection;
import com.talmetix.biblosReader.adobe.authenticator.ui.adapter.AuthenticationServiceInfoAdapter;

import pl.selnorix.staticScroll.OnParseEndCallback;
import pl.selnorix.staticScroll.PagingView;

public class AuthenticatorActivity extends SimpleAuthenticatorActivity {
    public final static String TAG = AuthenticatorActivity.class.getSimpleName();

    private PagingView pagingView;
    private AccountServiceConnection serviceConnection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = (TextView)findViewById(R.id.activity_login_title);
        title.setText(getString(R.string.biblos_account_type));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 38);

        View view = (View)getLayoutInflater().inflate(R.layout.authenticaton_service_info_content, null);
        setAdditionalContentView(view);
        pagingView = (PagingView) view.findViewById(R.id.pagingView);
        pagingView.setPageItemCount(4);

        serviceConnection = AccountServiceConnection.create(this);
        // Bound once per activity and unbound in onDestroy; doAuthorization reads its service from
        // this connection.
        serviceConnection.bind();
        new AsyncTask<Void, Void, AuthenticationServiceInfo>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The empty adapter is set first, so the view shows nothing until the list
                // arrives.
                pagingView.setAdapter(AuthenticationServiceInfoAdapter.EMPTY_ADAPTER);
            }

            @Override
            protected AuthenticationServiceInfo doInBackground(Void... params) {
                AuthenticationServiceInfo serviceInfo = null;
                try {
                    // Any load failure is logged and gives null, which leaves the empty adapter in
                    // place.
                    serviceInfo = AuthenticationServiceInfo.load();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return serviceInfo;
            }

            @Override
            protected void onPostExecute(AuthenticationServiceInfo serviceInfo) {
                super.onPostExecute(serviceInfo);

                if (serviceInfo != null){
                    final AuthenticationServiceInfoAdapter adapter = new AuthenticationServiceInfoAdapter(AuthenticatorActivity.this, serviceInfo);
                    pagingView.setParseEndCallback(new OnParseEndCallback() {
                        @Override
                        public void onParseEnd() {
                            // With no item selected yet, the provider comes from the intent extra
                            // or the default; the first item whose method equals it is selected,
                            // and with no match nothing is selected.
                            String authProvider = getAuthProvider();
                            for (int i = 0; i < adapter.getCount(); i++) {
                                AuthenticationServiceInfo.SignInMethod signInMethod = adapter.getItem(i);
                                if (signInMethod.getMethod().equals(authProvider)){
                                    pagingView.setSelected(i);
                                    break;
                                }
                            }
                        }

                        @Override
                        public void onParseStart() {
                        }
                    });
                    pagingView.setAdapter(adapter);
                }
            }
        }.execute();
    }

    @Override
    protected void onDestroy() {
        serviceConnection.unbind();
        super.onDestroy();
    }

    @Override
    protected void doOnFirstSync()
    {}

    /**
     * Later sources win: a fixed default, then the authProvider intent extra, then the selected
     * item. With extra X and no selection the result is X; with a selected item whose method is Y
     * it is Y.
     */
    protected String getAuthProvider()
    {
        String authProvider = "AdobeID";
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            authProvider = extras.getString("authProvider", authProvider);
        }

        AuthenticationServiceInfo.SignInMethod signInMethod = (AuthenticationServiceInfo.SignInMethod) pagingView.getSelected();
        if (signInMethod != null){
            authProvider = signInMethod.getMethod();
        }

        return authProvider;
    }

    @Override
    protected void doAuthorization(final String user, String password) {
        String authProvider = getAuthProvider();
        AuthenticatorReceiver receiver = new AuthenticatorReceiver(this);
        receiver.setErrorHandler(this);
        receiver.setResultHandler(new BaseReceiver.Handler<Bundle>() {
            @Override
            public void onResult(Bundle bundle) {
                // A bundle without booleanResult counts as failure and is reported with its
                // errorMessage.
                boolean booleanResult = bundle.getBoolean("booleanResult", false);
                if(booleanResult){
                    onAuthenticationFinished(new Account(user, "com.adobe"), true);
                }else{
                    AuthenticatorActivity.this.onResult(new Exception(bundle.getString("errorMessage")));
                }
            }
        });

        // getService is read here on the main thread, before the bind wait below, so the task
        // holds whatever the connection returns at this moment.
        final AuthenticatorTask task = new AuthenticatorTask(serviceConnection.getService(), user, password, authProvider);
        task.setOnTaskResultCallback(receiver);

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Runs on an AsyncTask worker thread, so the UI thread never waits; task.execute
                // follows in onPostExecute on the main thread.
                serviceConnection.waitForBind();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                task.execute();
            }
        }.execute();
    }
}
