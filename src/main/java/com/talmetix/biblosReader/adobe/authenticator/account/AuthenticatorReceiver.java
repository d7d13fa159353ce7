/*
 * Completes a successful login from AuthenticatorTask by writing the account into Android's
 * account manager, and then passes the result on to SimpleReceiver.
 */
package com.talmetix.biblosReader.adobe.authenticator.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

import com.talmetix.android.adobe.shared.account.AdobeAccountManager;
import com.talmetix.android.shared.receiver.SimpleReceiver;
import com.talmetix.android.shared.task.Task;

public class AuthenticatorReceiver extends SimpleReceiver<Bundle>
{
    public AuthenticatorReceiver(Context context)
    {
        super(context);
    }

    @Override
    public void onResult(Task<Bundle> task, Bundle result)
    {
        // The task must be an AuthenticatorTask, because its package-private user and password
        // fields supply the account name and the password.
        final AuthenticatorTask authenticatorTask = (AuthenticatorTask) task;

        if (result.getBoolean(AccountManager.KEY_BOOLEAN_RESULT, false))
        {
            AccountManager androidAccountManager = AccountManager.get(getContext());
            AdobeAccountManager accountManager = AdobeAccountManager.get(getContext());
            Account androidAccount = new Account(authenticatorTask.user, "com.adobe");

            // A first account is added with authProvider and userID user data, which default to
            // AdobeID and the account name when the reply lacks them. If an account already
            // exists, only the stored password is updated.
            if (accountManager.hasAccount() == false)
            {
                androidAccountManager.addAccountExplicitly(androidAccount, authenticatorTask.password, null);
                androidAccountManager.setUserData(androidAccount, "authProvider", result.getString("authProvider", "AdobeID"));
                androidAccountManager.setUserData(androidAccount, "userID", result.getString("userID", androidAccount.name));
            }
            else
            {
                androidAccountManager.setPassword(androidAccount, authenticatorTask.password);
            }
        }

        // Called on failure too, so the base class receives every result.
        super.onResult(task, result);
    }
}
