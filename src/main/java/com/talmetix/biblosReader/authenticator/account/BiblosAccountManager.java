/*
 * Wraps AccountManager for the single ACCOUNT_TYPE account: lookup, password, checking that the
 * authenticator is present, and asynchronous or blocking account creation and token requests.
 * Results from AccountManager are wrapped in Response. AccountManagerCallbackImpl hands them to a
 * Response.Callback, while blockingGetAuthToken passes them through a one-slot queue. The class
 * also holds the token types, keys, vendor id and intent actions that the authenticator, its
 * services and its receivers share.
 */
package com.talmetix.biblosReader.authenticator.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorDescription;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.talmetix.android.shared.base.Preconditions;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class BiblosAccountManager {
    public final static String ACCOUNT_TYPE = "si.biblos";
    public final static String AUTHTOKEN_TYPE_BIBLOS = "biblos.store";
    public final static String AUTHTOKEN_TYPE_ADOBE = "biblos.drm";

    public final static String KEY_AUTH_PROVIDER = "authProvider";
    public final static String KEY_AUTHTOKEN_TYPE = "authtoken_type";

    public final static String VENDOR_ID = "inkBOOK";

    public static final String ACTION_BIND_ACCOUNT_SERVICE = "com.talmetix.biblos.intent.action.BIND_ACCOUNT_SERVICE";
    public static final String CATEGORY_ACCOUNT_SERVICE = "com.talmetix.biblos.intent.category.ACCOUNT_SERVICE";
    public static final String ACTION_ACCOUNT_CREATED = "com.talmetix.biblos.intent.action.ACTION_BIBLOS_ACCOUNT_CREATED";

    private Context context;
    private AccountManager accountManager;

    /**
     * One shared instance. The context given on the first get() is the one kept, and later
     * contexts are ignored.
     */
    private static BiblosAccountManager instance;

    private BiblosAccountManager() { }

    private BiblosAccountManager(Context context) {
        this.context = context;
        this.accountManager = AccountManager.get(context);
    }

    static public BiblosAccountManager get(Context context) {
        if (instance == null) {
            instance = new BiblosAccountManager(context);
        }

        return instance;
    }

    public boolean hasAccount() {
        return accountManager.getAccountsByType(ACCOUNT_TYPE).length > 0;
    }

    public Account getAccount() {
        Account[] accounts = accountManager.getAccountsByType(ACCOUNT_TYPE);

        // When several accounts of the type exist, the first one AccountManager returns is used.
        // When there are none, the result is null.
        return accounts.length > 0 ? accounts[0] : null;
    }

    /**
     * Returns null when there is no account.
     */
    public String getPassword() {
        Account account = getAccount();
        return account == null ? null : accountManager.getPassword(account);
    }

    /**
     * True only when an authenticator for ACCOUNT_TYPE is registered on the device.
     */
    public boolean authenticatorAvailable() {
        for (AuthenticatorDescription ad : accountManager.getAuthenticatorTypes()) {
            if (ad.type.equals(ACCOUNT_TYPE)) {
                return true;
            }
        }

        return false;
    }

    public void addAccount(final Bundle data, final AppCompatActivity activity, final Response.Callback account) {
        // No token type or features are requested. With an activity passed, AccountManager can
        // start the login screen the authenticator returns.
        this.accountManager.addAccount(ACCOUNT_TYPE, null, null, data, activity, new AccountManagerCallbackImpl(account), null);
    }

    /**
     * The callback is given no handler, so AccountManager runs it on the main thread. This method
     * must therefore not be called from the main thread, or take() would never return.
     */
    public Response blockingGetAuthToken(final String authTokenType, final Bundle options, final AppCompatActivity activity)  {
        final Account account = getAccount();

        // Requires an existing account.
        Preconditions.checkNotNull(account);

        // A capacity of one is enough, because the callback adds exactly one response on each of
        // its paths.
        final BlockingQueue<Response> blockingQueue = new ArrayBlockingQueue<Response>(1);

        accountManager.getAuthToken(account, authTokenType, options, activity, new AccountManagerCallback<Bundle>() {
            @Override
            public void run(AccountManagerFuture<Bundle> future) {

                // Fallback result used when the request was cancelled or getResult throws: marked
                // unsuccessful and naming the account.
                Bundle b = new Bundle();

                b.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
                b.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
                b.putString(AccountManager.KEY_ACCOUNT_TYPE, ACCOUNT_TYPE);

                if (!future.isCancelled()) {
                    try {
                        b = future.getResult();

                        blockingQueue.add(getResponseFromBundle(b));
                    } catch (Exception e) {
                        e.printStackTrace();
                        blockingQueue.add(getResponseFromBundle(b));
                    }
                } else {
                    blockingQueue.add(getResponseFromBundle(b));
                }
            }
        }, null);

        Response r = null;
        try {
            // Returns null if the waiting thread is interrupted.
            r = blockingQueue.take();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return r;
    }

    public void getAuthToken(final String authTokenType, final Bundle options, final AppCompatActivity activity, final Response.Callback account) {
        Preconditions.checkNotNull(authTokenType);

        final Account a = getAccount();

        Preconditions.checkNotNull(a);

        // With no activity, the overload with notifyAuthFailure false is used. A needed login
        // intent then comes back in the Response, through getIntent(), instead of being started or
        // notified.
        if (activity == null) {
            accountManager.getAuthToken(a, authTokenType, options, false, new AccountManagerCallbackImpl(account), null);
        } else {
            accountManager.getAuthToken(a, authTokenType, options, activity, new AccountManagerCallbackImpl(account), null);
        }
    }

    static public Response getResponseFromBundle(Bundle data) {
        return new Response(data);
    }

    /**
     * Wraps the result bundle returned by the account manager.
     */
    public static class Response
    {
        private Bundle data = null;

        private Response() {}

        private Response(Bundle b) {
            this.data = b;
        }

        /**
         * Gets the account named in the result.
         *
         * @return The {@link Account} that was acted upon
         */
        public Account getAccount() {
            // The type is always ACCOUNT_TYPE, whatever type the bundle holds.
            return new Account(data.getString(AccountManager.KEY_ACCOUNT_NAME), ACCOUNT_TYPE);
        }

        /**
         * Tells whether the operation succeeded.
         * @return true if the result is flagged as successful or contains an authtoken
         */
        public boolean getResult() {
            return data.getBoolean(AccountManager.KEY_BOOLEAN_RESULT, false) || !TextUtils.isEmpty(getAuthToken());
        }

        public boolean isCancelable() {
            return (getErrorCode() == AccountManager.ERROR_CODE_CANCELED) ? true : false;
        }

        public String getErrorMessage() {
            return data.getString(AccountManager.KEY_ERROR_MESSAGE, null);
        }

        public String getAuthToken() {
            return data.getString(AccountManager.KEY_AUTHTOKEN, null);
        }

        public int getErrorCode() {
            // Returns -1 when the bundle carries no error code, so isCancelable is false in that
            // case.
            return data.getInt(AccountManager.KEY_ERROR_CODE, -1);
        }

        public Intent getIntent() {
            return (Intent) data.getParcelable(AccountManager.KEY_INTENT);
        }

        public interface Callback {
            public void onResult(Response response) ;
        }
    }

    class AccountManagerCallbackImpl implements AccountManagerCallback<Bundle> {
        private Response.Callback callback;

        private AccountManagerCallbackImpl(Response.Callback callback) {
            this.callback = callback;
        }

        @Override
        public void run(AccountManagerFuture<Bundle> future) {
            // Nothing is delivered when no callback was given or the request was cancelled.
            if ((callback != null) && (!future.isCancelled())) {
                Bundle b;
                try {
                    b = future.getResult();

                    callback.onResult(BiblosAccountManager.getResponseFromBundle(b));
                } catch (Exception e) {
                    e.printStackTrace();

                    // An exception from getResult becomes a failed Response. Its error message is
                    // the exception's message, and its error code reads -1.
                    b = new Bundle();
                    b.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
                    b.putString(AccountManager.KEY_ERROR_MESSAGE, e.getMessage());

                    callback.onResult(BiblosAccountManager.getResponseFromBundle(b));
                }
            }
        }
    }
}
