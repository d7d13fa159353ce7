/*
 * Runs a login against several account services in turn and merges their answers into one bundle.
 * Each Item wraps one service and, once add() links it to this task, logs in with the task's user,
 * password and options. call() runs the items in the order they were added, stops at the first
 * failure and copies that item's error fields. On overall success it puts a map from token type to
 * token under KEY_AUTHTOKEN, which AuthenticatorReceiver then stores.
 */
package com.talmetix.biblosReader.authenticator.account;

import android.accounts.AccountManager;
import android.os.Bundle;
import android.util.Log;

import com.talmetix.android.midiapolis.shared.service.IMidiapolisAccountService;
import com.talmetix.android.shared.base.Preconditions;
import com.talmetix.android.shared.task.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AuthenticatorTask extends Task<Bundle> {
    public static final String TAG = AuthenticatorTask.class.getSimpleName();

    private List<Item> itemList = new ArrayList<Item>();
    private Bundle options;

    /**
     * Package-private so that AuthenticatorReceiver can name the account and store the password
     * after the task finishes.
     */
    String user;
    String password;

    private AuthenticatorTask() {
        Log.i(TAG, "AuthenticatorTask created");
    }

    public AuthenticatorTask(String user, String password, Bundle options) {
        Log.i(TAG, "AuthenticatorTask created");

        this.user = user;
        this.password = password;

        this.options = options;
    }

    public void add(Item t) {
        Log.i(TAG, "add()");
        // Linking the parent is what gives the item the credentials. An item that was never added
        // fails its precondition check in call().
        t.parent = this;
        this.itemList.add(t);
    }

    @Override
    public Bundle call() throws Exception {
        Log.i(TAG, "call()");

        Bundle result = new Bundle();
        HashMap<String, String> map = new HashMap<String, String>();

        for (Item item : itemList) {
            Bundle b = item.call();

            boolean success = b.getBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);

            // Overwritten for every item, so after the loop the flag is true only if the last item
            // run succeeded. With no items it is never set and reads as false.
            result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, success);

            if (success) {
                String authToken = b.getString(AccountManager.KEY_AUTHTOKEN);

                String authTokenType = item.accountService.getAuthTokenType();
                //Support old Midiapolis authTokenType
                if (authTokenType.equals("midiapolis.drm")) {
                    result.putString("userID", b.getString("userID"));
                    authTokenType = BiblosAccountManager.AUTHTOKEN_TYPE_ADOBE;
                }

                // Keyed by token type, so when two services declare the same type only the later
                // token is kept.
                map.put(authTokenType, authToken);
            } else {
                result.putString(AccountManager.KEY_ERROR_MESSAGE, b.getString(AccountManager.KEY_ERROR_MESSAGE));
                result.putInt(AccountManager.KEY_ERROR_CODE, b.getInt(AccountManager.KEY_ERROR_CODE));
                result.putString(AccountManager.KEY_AUTH_FAILED_MESSAGE, b.getString(AccountManager.KEY_AUTH_FAILED_MESSAGE));

                result.remove(AccountManager.KEY_AUTHTOKEN);

                //Stop at the first failed login
                break;
            }
        }

        // Example: with three items where the second fails, the result has a false flag, the
        // second item's error fields and no token map, and the third item is never called.
        if (result.getBoolean(AccountManager.KEY_BOOLEAN_RESULT, false) == true) {
            result.putSerializable(AccountManager.KEY_AUTHTOKEN, map);
        }

        return result;
    }




    static public class Item extends Task<Bundle> {
        private IMidiapolisAccountService accountService;
        private AuthenticatorTask parent;

        private Item() {}

        public Item(IMidiapolisAccountService accountService) {
            this.accountService = accountService;
        }

        @Override
        public Bundle call() throws Exception {
            Log.i(TAG, "call() #2");

            Preconditions.checkNotNull(accountService);
            Preconditions.checkNotNull(parent);

            return accountService.logIn(parent.user, parent.password, parent.options);
        }
    }
}
