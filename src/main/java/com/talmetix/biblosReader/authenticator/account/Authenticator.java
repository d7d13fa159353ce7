/*
 * Implements the platform account authenticator for ACCOUNT_TYPE accounts and allows at most one
 * such account. addAccount and getAuthToken send the user to AuthenticatorActivity through a
 * KEY_INTENT bundle when no account exists yet or no token can be obtained. Token and logout
 * requests that need the remote account services go through one BiblosAccountServiceContainer,
 * which this object creates, loads on demand with blockingLoadServices and unbinds in release().
 * Cached tokens and stored passwords are read from and written to AccountManager directly.
 */
package com.talmetix.biblosReader.authenticator.account;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.talmetix.android.midiapolis.shared.service.IMidiapolisAccountService;
import com.talmetix.biblosReader.R;
import com.talmetix.biblosReader.authenticator.ui.activity.AuthenticatorActivity;

public class Authenticator extends AbstractAccountAuthenticator {
    public static final String TAG = Authenticator.class.getSimpleName();
    private Context context;

    /**
     * Created once per authenticator, so services bound through it stay bound until release()
     * unbinds them.
     */
    private BiblosAccountServiceContainer accountServiceContainer;

    public Authenticator(Context context) {
        super(context);
        this.context = context;

        accountServiceContainer = new BiblosAccountServiceContainer(context);
    }

    /**
     * The owner of this authenticator must call this when done with it, so that the service
     * bindings made by blockingLoadServices are released.
     */
    public void release() {
        accountServiceContainer.unloadServices();
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse accountAuthenticatorResponse, String s) {
        return null;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[]requiredFeatures, Bundle options) throws NetworkErrorException {
        if (options == null) {
            options = new Bundle();
        }

        // Tags the request with the vendor provider, so AuthenticatorActivity receives it among
        // the option extras copied into the intent below.
        options.putString(BiblosAccountManager.KEY_AUTH_PROVIDER, BiblosAccountManager.VENDOR_ID);

        BiblosAccountManager aam = BiblosAccountManager.get(context);
        // Only one ACCOUNT_TYPE account is allowed. When one exists, an error bundle with code 6
        // and the account_already_exists message is returned instead of a login screen.
        if (aam.hasAccount()) {
            Bundle result = new Bundle();
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, accountType);
            result.putInt(AccountManager.KEY_ERROR_CODE, 6);
            result.putString(AccountManager.KEY_ERROR_MESSAGE, context.getString(R.string.account_already_exists));
            result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);

            return result;
        } else {
            Intent i = new Intent(context, AuthenticatorActivity.class);

            i.putExtra(AccountManager.KEY_ACCOUNT_TYPE, accountType);
            // Passing the response lets AuthenticatorActivity report the outcome back to the
            // AccountManager caller that started addAccount.
            i.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
            i.putExtras(options);

            Bundle result = new Bundle();
            result.putParcelable(AccountManager.KEY_INTENT, i);

            return result;
        }
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) throws NetworkErrorException {
        return null;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) throws NetworkErrorException {
        Log.i(TAG, "getAuthToken()");

        if (options == null) {
            options = new Bundle();
        }

        // Keeps a provider the caller already set, and fills in VENDOR_ID only when none is given.
        options.putString(BiblosAccountManager.KEY_AUTH_PROVIDER, options.getString(BiblosAccountManager.KEY_AUTH_PROVIDER, BiblosAccountManager.VENDOR_ID));

        AccountManager am = AccountManager.get(context);

        String authToken = am.peekAuthToken(account, authTokenType);

        // A password given in options takes precedence over the stored one, and it is the one
        // saved after a successful login below.
        String password = options.getString(AccountManager.KEY_PASSWORD, am.getPassword(account));

        // A token already cached for this account and type is returned at once, without loading or
        // calling any service.
        if (!TextUtils.isEmpty(authToken)) {
            Bundle result = new Bundle();
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            result.putString(AccountManager.KEY_AUTHTOKEN, authToken);
            result.putString(BiblosAccountManager.KEY_AUTHTOKEN_TYPE, authTokenType);
            result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, true);

            return result;
        } else {
            // Blocks until every bound account service has connected, then picks the one whose
            // declared token type equals authTokenType.
            accountServiceContainer.blockingLoadServices();

            IMidiapolisAccountService service = accountServiceContainer.getServiceForAuthTokenType(authTokenType);
            try {
                Bundle result = service.getAuthToken(account, options);
                // Success needs a non-empty bundle whose KEY_BOOLEAN_RESULT is true. The password
                // that worked is then stored for the account.
                if (!result.isEmpty() && result.getBoolean(AccountManager.KEY_BOOLEAN_RESULT, false) == true) {
                    authToken = result.getString(AccountManager.KEY_AUTHTOKEN);

                    am.setPassword(account, password);

                    Bundle r = new Bundle();
                    r.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
                    r.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
                    r.putString(AccountManager.KEY_AUTHTOKEN, authToken);
                    r.putString(BiblosAccountManager.KEY_AUTHTOKEN_TYPE, authTokenType);
                    r.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, true);

                    return r;
                } else {
                    // A failed login clears the stored password, and control falls through to the
                    // login intent.
                    am.clearPassword(account);
                }
            } catch (Exception e) {
                // Any exception in the try block, including when no service matches the type, is
                // logged and also ends in the login intent.
                e.printStackTrace();
            }

            // Builds the login screen intent with the account, the requested token type and the
            // caller's response, so the activity can complete the pending request.
            Intent i = new Intent(context, AuthenticatorActivity.class);

            i.putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name);
            i.putExtra(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            i.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
            i.putExtra(BiblosAccountManager.KEY_AUTHTOKEN_TYPE, authTokenType);
            i.putExtras(options);

            Bundle result = new Bundle();
            result.putParcelable(AccountManager.KEY_INTENT, i);

            return result;
        }
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse resultBundle, Account account, String authTokenType, Bundle options) throws NetworkErrorException {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) throws NetworkErrorException {
        Bundle result = new Bundle();
        // No features are supported, so every feature query answers false.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }

    @Override
    public Bundle getAccountRemovalAllowed(AccountAuthenticatorResponse response, Account account) throws NetworkErrorException {
        // Removal is allowed only after the connected services have logged the account out.
        accountServiceContainer.blockingLoadServices();

        Bundle data = new Bundle();
        data.putString(BiblosAccountManager.KEY_AUTH_PROVIDER, BiblosAccountManager.VENDOR_ID);

        for (IMidiapolisAccountService service : accountServiceContainer) {
            try {
                Bundle logoutResult = service.logOut(account, data);
                // The first service that does not report success vetoes the removal, and its
                // bundle is returned as is. A service that throws is skipped, and the loop goes
                // on.
                if (logoutResult.getBoolean(AccountManager.KEY_BOOLEAN_RESULT, false) == false) {
                    return logoutResult;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Reached when every service logged out or threw, and also when no service is connected.
        Bundle result = new Bundle();
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, true);

        return result;
    }
}
