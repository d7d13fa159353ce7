package com.talmetix.android.adobe.shared.account;

import android.accounts.AccountManager;
import android.content.Context;

public class AdobeAccountManager {

    public static final String ACCOUNT_TYPE = "com.adobe";
    public static final String AUTH_PROVIDER = "AdobeID";
    public static final String KEY_AUTH_PROVIDER = "authProvider";
    public static final String KEY_USER_ID = "userID";

    public static final String ACTION_ACCOUNT_CREATED = "com.talmetix.android.intent.action.ACTION_ADOBE_ACCOUNT_CREATED";

    private static AdobeAccountManager instance;
    /**
     * This is a lazily created singleton. The first caller's context is kept, and later context
     * arguments are ignored.
     */
    public static AdobeAccountManager get(Context context) {
        if (instance == null) {
            instance = new AdobeAccountManager(context);
        }

        return instance;
    }

    private AccountManager manager;

    private AdobeAccountManager() {
    }

    private AdobeAccountManager(Context context) {
        manager = AccountManager.get(context);
    }

    /**
     * True when at least one account of ACCOUNT_TYPE exists on the device.
     */
    public boolean hasAccount() {
        return manager.getAccountsByType(ACCOUNT_TYPE).length > 0;
    }
}
