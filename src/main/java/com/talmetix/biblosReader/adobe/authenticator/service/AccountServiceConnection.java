/*
 * Binds to this package's own AccountService and turns the binder it returns into the account AIDL
 * interface.
 */
package com.talmetix.biblosReader.adobe.authenticator.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.talmetix.android.midiapolis.shared.service.IMidiapolisAccountService;
import com.talmetix.android.shared.content.ServiceConnectionHolder;

public class AccountServiceConnection extends ServiceConnectionHolder<IMidiapolisAccountService> {
    public AccountServiceConnection(Context context, Intent bindingIntent) {
        super(context, bindingIntent);
    }

    @Override
    protected IMidiapolisAccountService getService(IBinder binder) {
        // The generated stub wraps the raw binder as a typed interface, giving a local object or a
        // proxy depending on the process.
        return IMidiapolisAccountService.Stub.asInterface(binder);
    }

    public static AccountServiceConnection create(Context context) {
        Intent serviceIntent = new Intent("com.talmetix.android.intent.action.BIND_ACCOUNT_SERVICE");
        serviceIntent.addCategory("com.talmetix.android.intent.category.ACCOUNT_SERVICE");
        // The explicit component confines binding to the service class in this app's package;
        // action and category are set on the intent as well.
        serviceIntent.setComponent(new ComponentName(context.getPackageName(), AccountService.class.getName()));

        return new AccountServiceConnection(context, serviceIntent);
    }
}
