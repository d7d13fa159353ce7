package com.talmetix.android.shared.ui.activity;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * android.accounts.AccountAuthenticatorActivity on an AppCompat activity: the response handed in
 * by the authenticator hears the result set here when the activity finishes, or a cancel.
 */
public class AccountAuthenticatorFragmentActivity extends AppCompatActivity {
    private AccountAuthenticatorResponse accountAuthenticatorResponse = null;

    private Bundle resultBundle = null;

    public final void setAccountAuthenticatorResult(Bundle result) {
        resultBundle = result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountAuthenticatorResponse = getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        if (accountAuthenticatorResponse != null) {
            accountAuthenticatorResponse.onRequestContinued();
        }
    }

    @Override
    public void finish() {
        if (accountAuthenticatorResponse != null) {
            if (resultBundle != null) {
                accountAuthenticatorResponse.onResult(resultBundle);
            } else {
                accountAuthenticatorResponse.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
            }
            accountAuthenticatorResponse = null;
        }
        super.finish();
    }
}
