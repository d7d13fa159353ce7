/*
 * Lets Android's account system create and remove "com.adobe" accounts by passing login and logout
 * to an IMidiapolisAccountService reached through a service connection. The connection is created
 * with the authenticator and bound and awaited before each service call; it is unbound only
 * through release(). addAccount either logs in straight away with credentials from the options
 * bundle or, when they are missing, returns an intent that opens AuthenticatorActivity. Whether an
 * account may be removed depends on the result of the service's logout.
 */
package com.talmetix.biblosReader.adobe.authenticator.account;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.talmetix.android.adobe.shared.account.AdobeAccountManager;
import com.talmetix.android.midiapolis.shared.service.IMidiapolisAccountService;
import com.talmetix.biblosReader.R;
import com.talmetix.biblosReader.adobe.authenticator.service.AccountServiceConnection;
import com.talmetix.biblosReader.adobe.authenticator.ui.AuthenticatorActivity;

public class Authenticator extends AbstractAccountAuthenticator
{
    public static final String TAG = Authenticator.class.getSimpleName();
    /**
     * Shared by addAccount and getAccountRemovalAllowed, and each of them binds it again before
     * use.
     */
    private AccountServiceConnection serviceConnection;
    private Context context;

    public Authenticator(Context context)
    {
        super(context);

        this.context = context;
        this.serviceConnection = AccountServiceConnection.create(context);
    }

    /**
     * Unbinds the service connection that the constructor created.
     */
    public void release()
    {
        serviceConnection.unbind();
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options)
            throws NetworkErrorException
    {
        final AdobeAccountManager accountManager = AdobeAccountManager.get(context);

        // Only one Adobe account is allowed. If one exists, no login is tried and the reply is an
        // error bundle with code 6, a localized message and a false result.
        if (accountManager.hasAccount())
        {
            Bundle result = new Bundle();

            result.putString(AccountManager.KEY_ACCOUNT_TYPE, accountType);
            result.putInt(AccountManager.KEY_ERROR_CODE, 6);
            result.putString(AccountManager.KEY_ERROR_MESSAGE, context.getString(R.string.account_already_exists));
            result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);

            return result;
        }

        if (options != null)
        {
            final String authAccount = options.getString(AccountManager.KEY_ACCOUNT_NAME);
            final String password = options.getString(AccountManager.KEY_PASSWORD);

            // A login is tried here only when both the name and the password are present; if
            // either is missing, control falls through to the login activity below.
            if ((!TextUtils.isEmpty(authAccount)) && (!TextUtils.isEmpty(password)))
            {
                serviceConnection.bind();
                // Binding is requested and then waited on before getService() is used below.
                serviceConnection.waitForBind();

                final Bundle params = new Bundle();

                params.putString("authProvider", "AdobeID");

                try
                {
                    final IMidiapolisAccountService accountService = serviceConnection.getService();

                    final Bundle result = accountService.logIn(authAccount, password, params);

                    // Success is read from KEY_BOOLEAN_RESULT in the service's reply, and a
                    // missing key counts as failure.
                    if (result.getBoolean(AccountManager.KEY_BOOLEAN_RESULT, false))
                    {
                        final Account account = new Account(authAccount, "com.adobe");
                        final AccountManager am = AccountManager.get(context);

                        // The password is stored with the new account without user data, and then
                        // the ACTION_ADOBE_ACCOUNT_CREATED broadcast is sent.
                        am.addAccountExplicitly(account, password, null);
                        context.sendBroadcast(new Intent("com.talmetix.android.intent.action.ACTION_ADOBE_ACCOUNT_CREATED"));

                        final Bundle result2 = new Bundle();

                        result2.putString(AccountManager.KEY_ACCOUNT_NAME, authAccount);
                        result2.putString(AccountManager.KEY_ACCOUNT_TYPE, "com.adobe");
                        result2.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, true);

                        return result2;
                    }
                    else
                    {
                        // On failure the service's own bundle is returned with the account name
                        // and type added, so any error keys the service set reach the caller.
                        result.putString(AccountManager.KEY_ACCOUNT_NAME, authAccount);
                        result.putString(AccountManager.KEY_ACCOUNT_TYPE, "com.adobe");

                        return result;
                    }
                }
                catch (Exception e)
                {
                    // Any exception here, including a failed remote call or a null service or
                    // reply, becomes a plain false result for this account name and type.
                    e.printStackTrace();

                    final Bundle result = new Bundle();

                    result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
                    result.putString(AccountManager.KEY_ACCOUNT_NAME, authAccount);
                    result.putString(AccountManager.KEY_ACCOUNT_TYPE, "com.adobe");

                    return result;
                }
            }
        }

        // Here we want to launch our activity to login, and get his credentials
        final Intent intent = new Intent(context, AuthenticatorActivity.class);

        intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, accountType);
        // The response goes with the intent so that the activity can report its outcome back to
        // the account manager.
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        if (options != null)
        {
            // All options are copied into the intent extras, including a name or password given
            // without the other.
            intent.putExtras(options);
        }

        final Bundle intentBundle = new Bundle();

        // Returning KEY_INTENT tells the account manager to start this activity instead of
        // treating the call as finished.
        intentBundle.putParcelable(AccountManager.KEY_INTENT, intent);

        return intentBundle;
    }

    @Override
    public Bundle getAccountRemovalAllowed(AccountAuthenticatorResponse response, Account account)
            throws NetworkErrorException
    {
        final Bundle params = new Bundle();

        params.putString("authProvider", "AdobeID");

        this.serviceConnection.bind();
        this.serviceConnection.waitForBind();

        try
        {
            // The service's logout bundle is returned unchanged, so its KEY_BOOLEAN_RESULT decides
            // whether the account may be removed.
            return this.serviceConnection.getService().logOut(account, params);
        }
        catch (Exception e)
        {
            // If the logout call throws, removal is refused with a false result.
            e.printStackTrace();

            Bundle result = new Bundle();

            result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);

            return result;
        }
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options)
            throws NetworkErrorException
    {
        return null;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType)
    {
        return null;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options)
            throws NetworkErrorException
    {
        return null;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType)
    {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) throws NetworkErrorException
    {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features)
            throws NetworkErrorException
    {
        return null;
    }
}
