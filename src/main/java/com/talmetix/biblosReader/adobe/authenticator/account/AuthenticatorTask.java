/*
 * Runs one login call on the account service as a Task and returns the service's reply bundle.
 */
package com.talmetix.biblosReader.adobe.authenticator.account;

import android.os.Bundle;

import com.talmetix.android.midiapolis.shared.service.IMidiapolisAccountService;
import com.talmetix.android.shared.task.Task;

public class AuthenticatorTask extends Task<Bundle>
{
    private IMidiapolisAccountService accountService;
    /**
     * Package-private so that AuthenticatorReceiver can read the credentials after the task
     * finishes.
     */
    String user;
    String password;
    String provider;

    private AuthenticatorTask()
    {
    }

    public AuthenticatorTask(IMidiapolisAccountService accountService, String user, String password, String provider)
    {
        this.user = user;
        this.password = password;
        this.accountService = accountService;
        this.provider = provider;
    }

    @Override
    public Bundle call() throws Exception
    {
        final Bundle params = new Bundle();

        // The provider is sent under the same authProvider key that Authenticator fills with
        // AdobeID.
        params.putString("authProvider", provider);

        return this.accountService.logIn(user, password, params);
    }
}
