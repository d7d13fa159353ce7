/*
 * Binds one account service found by a package query and exposes it as IMidiapolisAccountService.
 * create builds an explicit intent from the service's first filter action and category and from
 * its component. It also keeps the ResolveInfo, whose meta-data gives the token type the service
 * handles.
 */
package com.talmetix.biblosReader.authenticator.account;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import com.talmetix.android.midiapolis.shared.service.IMidiapolisAccountService;
import com.talmetix.android.shared.content.ServiceConnectionHolder;

public class BiblosAccountServiceConnection extends ServiceConnectionHolder<IMidiapolisAccountService> {
    private static final String TAG = BiblosAccountServiceConnection.class.getSimpleName();

    private ResolveInfo resolveInfo;

    public BiblosAccountServiceConnection(Context context, Intent intent) {
        super(context, intent);
    }

    static public BiblosAccountServiceConnection create(Context context, ResolveInfo resolveInfo) {
        // Uses only the first action and category of the resolved filter, which the query supplies
        // because it requests GET_RESOLVED_FILTER.
        Intent intent = new Intent(resolveInfo.filter.getAction(0));
        intent.addCategory(resolveInfo.filter.getCategory(0));
        intent.setComponent(new ComponentName(resolveInfo.serviceInfo.packageName, resolveInfo.serviceInfo.name));

        BiblosAccountServiceConnection bs = new BiblosAccountServiceConnection(context, intent);
        bs.resolveInfo = resolveInfo;

        return bs;
    }

    public String getAuthTokenType() {
        String authTokenType = "";

        // Returns an empty string when the meta-data bundle is empty. The old token type value is
        // mapped to AUTHTOKEN_TYPE_ADOBE, so old and new services both compare equal to that
        // constant.
        if (!resolveInfo.serviceInfo.metaData.isEmpty()) {
            authTokenType = resolveInfo.serviceInfo.metaData.getString("authTokenType");
        }

        //Support old Midiapolis authTokenType
        if (authTokenType.equals("midiapolis.drm")) {
            authTokenType = BiblosAccountManager.AUTHTOKEN_TYPE_ADOBE;
        }

        return authTokenType;
    }

    @Override
    protected IMidiapolisAccountService getService(IBinder service) {
        // Converts the bound binder into a proxy for the remote interface.
        return IMidiapolisAccountService.Stub.asInterface(service);
    }
}
