/*
 * Handles the result of an AuthenticatorTask. On a successful login it creates the single
 * ACCOUNT_TYPE account or updates its password, stores every token from the result, and broadcasts
 * ACTION_ACCOUNT_CREATED for a new account. It then passes the result on to SimpleReceiver.
 */
package com.talmetix.biblosReader.authenticator.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.talmetix.android.shared.receiver.SimpleReceiver;
import com.talmetix.android.shared.task.Task;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class AuthenticatorReceiver extends SimpleReceiver<Bundle> {

    public AuthenticatorReceiver(Context context) {
        super(context);
    }

    @Override
    public void onResult(Task<Bundle> task, Bundle result) {
        // The cast requires that this receiver is only used with AuthenticatorTask, whose
        // package-private user and password fields it reads.
        AuthenticatorTask at = (AuthenticatorTask) task;

        if (result.getBoolean(AccountManager.KEY_BOOLEAN_RESULT, false) == true) {
            AccountManager am = AccountManager.get(getContext());
            BiblosAccountManager aam = BiblosAccountManager.get(getContext());

            Account a = new Account(at.user, BiblosAccountManager.ACCOUNT_TYPE);

            // Checked before addAccountExplicitly, so the broadcast below goes out only when this
            // call created the account.
            boolean newAccount = !aam.hasAccount();

            if (newAccount) {
                am.addAccountExplicitly(a, at.password, null);

                am.setUserData(a, BiblosAccountManager.KEY_AUTH_PROVIDER, BiblosAccountManager.VENDOR_ID);
                am.setUserData(a, "userID", result.getString("userID"));
            } else {
                am.setPassword(a, at.password);
            }

            Serializable s = result.getSerializable(AccountManager.KEY_AUTHTOKEN);

            // AuthenticatorTask puts a HashMap from token type to token under KEY_AUTHTOKEN only
            // on success, which is the only branch that reads it.
            HashMap<String, String> authTokens = (HashMap<String, String>) s;

            for (Map.Entry<String, String> entry : authTokens.entrySet()) {
                am.setAuthToken(a, entry.getKey(), entry.getValue());
            }

            if (newAccount) {
                Intent intent = new Intent(BiblosAccountManager.ACTION_ACCOUNT_CREATED);
                getContext().sendBroadcast(intent);
            }
        }

        // Runs for failures too, so the base receiver sees every result, after the account has
        // been updated.
        super.onResult(task, result);
    }
}
