/*
 * Finds the account services that share this app's signature, binds them, and holds the connected
 * service proxies as the list's own elements, while serviceConnectionList holds the bound
 * connections. Connection listeners add and remove proxies under the container's lock, and
 * blockingLoadServices polls until the two counts match. Callers load with blockingLoadServices
 * before looking up a service by token type, and release everything with unloadServices. The
 * AUTHTOKEN_TYPE_ADOBE service is bound last and moved to the end of the connection list.
 */
package com.talmetix.biblosReader.authenticator.account;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.talmetix.android.midiapolis.shared.service.IMidiapolisAccountService;
import com.talmetix.android.shared.content.ServiceConnectionHolder;

import java.util.ArrayList;
import java.util.List;

public class BiblosAccountServiceContainer extends ArrayList<IMidiapolisAccountService> {
    public static final String TAG = BiblosAccountServiceContainer.class.getSimpleName();

    private Context context;
    /**
     * Holds only connections whose bind() succeeded. Its size is the count that
     * blockingLoadServices waits for.
     */
    private List<BiblosAccountServiceConnection> serviceConnectionList = new ArrayList<BiblosAccountServiceConnection>();

    public BiblosAccountServiceContainer(Context context) {
        super();

        this.context = context;
    }

    private void loadServices() {
        List<ResolveInfo> resolveInfoList = getServicesInfo();

        //Prevent multiple loads
        if (this.size() == resolveInfoList.size()) {
            return;
        }

        BiblosAccountServiceConnection asAdobe = null;

        // Example: found services with types A, AUTHTOKEN_TYPE_ADOBE and B are bound in the order
        // A, B, then the AUTHTOKEN_TYPE_ADOBE one. If several have that type, only the last one is
        // kept and bound.
        for (ResolveInfo ri : resolveInfoList) {
            BiblosAccountServiceConnection s = BiblosAccountServiceConnection.create(context, ri);

            if (!s.getAuthTokenType().equals(BiblosAccountManager.AUTHTOKEN_TYPE_ADOBE)) {
                connectToService(s);
            } else {
                asAdobe = s;
            }
        }

        if (asAdobe != null) {
            connectToService(asAdobe);
        }
    }

    public BiblosAccountServiceConnection getConnectionForAuthTokenType(String authTokenType) {
        // Returns the first bound connection whose type matches, or null. A connection that throws
        // while its type is read is skipped.
        for (BiblosAccountServiceConnection s : serviceConnectionList) {
            try {
                if (s.getAuthTokenType().equals(authTokenType)) {
                    return s;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    private void connectToService(BiblosAccountServiceConnection s) {
        s.addOnConnectionStateChangedListener(new ServiceConnectionHolder.OnConnectionStateChangedListener<IMidiapolisAccountService>() {
            @Override
            public void onConnect(IMidiapolisAccountService service) {
                // These size changes are what blockingLoadServices polls, under the container's
                // lock so that the polling thread sees them.
                synchronized (BiblosAccountServiceContainer.this) {
                    add(service);
                }
            }

            @Override
            public void onDisconnect(IMidiapolisAccountService service) {
                synchronized (BiblosAccountServiceContainer.this) {
                    remove(service);
                }
            }
        });

        // A service that can't be bound never connects, so only bound ones are waited for.
        if (s.bind()) {
            serviceConnectionList.add(s);
        }
    }

    /**
     * Returns only once the connected count equals the bound count, checking every 10 ms.
     */
    public void blockingLoadServices() {
        loadServices();

        // A bound service that never connects keeps this loop running, because the counts have to
        // become equal.
        while (this.size() != serviceConnectionList.size()) {
            try {
                Thread.sleep(10);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //Move adobeConnector to the end
        for (BiblosAccountServiceConnection asConn : serviceConnectionList) {
            // Only the first matching connection is moved, and the loop stops right after the list
            // is changed, so it is not iterated again.
            if (asConn.getAuthTokenType().equals(BiblosAccountManager.AUTHTOKEN_TYPE_ADOBE)) {
                serviceConnectionList.remove(asConn);
                serviceConnectionList.add(asConn);

                break;
            }
        }
    }

    private List<ResolveInfo> getServicesInfo() {
        PackageManager pm = context.getPackageManager();

        Intent i = new Intent(BiblosAccountManager.ACTION_BIND_ACCOUNT_SERVICE);
        i.addCategory(BiblosAccountManager.CATEGORY_ACCOUNT_SERVICE);

        List<ResolveInfo> resolveInfoList = new ArrayList<ResolveInfo>();
        // Only services whose package passes the signature check are kept. Meta-data and the
        // resolved filter are requested because getAuthTokenType and create read them.
        for (ResolveInfo ri : pm.queryIntentServices(i, PackageManager.GET_RESOLVED_FILTER | PackageManager.GET_META_DATA)) {
            if (hasSameSignature(pm, ri)) {
                resolveInfoList.add(ri);
            }
        }

        //Support old Midiapolis listeners
        String MIDIAPOLIS_SERVICE_ACTION = "com.talmetix.android.intent.action.BIND_ACCOUNT_SERVICE";
        String MIDIAPOLIS_SERVICE_CATEGORY = "com.talmetix.android.intent.category.ACCOUNT_SERVICE";
        String MIDIAPOLIS_ADOBE_AUTHTOKEN_TYPE = "midiapolis.drm";

        Intent i2 = new Intent(MIDIAPOLIS_SERVICE_ACTION);
        i2.addCategory(MIDIAPOLIS_SERVICE_CATEGORY);

        List<ResolveInfo> resolveInfoList2 = pm.queryIntentServices(i2, PackageManager.GET_RESOLVED_FILTER | PackageManager.GET_META_DATA);

        // From the older action, only the first signature-matched service that declares the old
        // token type is added, and the others under that action are ignored.
        for (ResolveInfo ri : resolveInfoList2) {
            if (!hasSameSignature(pm, ri)) {
                continue;
            }

            String metaData_authTokenType = ri.serviceInfo.metaData.getString("authTokenType");

            if (metaData_authTokenType.equals(MIDIAPOLIS_ADOBE_AUTHTOKEN_TYPE)) {
                resolveInfoList.add(ri);

                break;
            }
        }

        return resolveInfoList;
    }

    private boolean hasSameSignature(PackageManager pm, ResolveInfo ri) {
        if (ri == null || ri.serviceInfo == null) {
            return false;
        }

        // Compares the signatures of this app's package and the service's package. A null entry or
        // missing service info counts as a mismatch.
        return pm.checkSignatures(context.getPackageName(), ri.serviceInfo.packageName) == PackageManager.SIGNATURE_MATCH;
    }

    @Override
    public synchronized int size() {
        return super.size();
    }

    public void unloadServices() {
        for (BiblosAccountServiceConnection serviceConnection : serviceConnectionList) {
            serviceConnection.unbind();
        }

        serviceConnectionList.clear();
        // Clears the proxies as well, so the next load starts from size zero and binds again.
        this.clear();
    }

    /**
     * Returns the service the matching connection currently holds, or null when no bound
     * connection has the type.
     */
    public IMidiapolisAccountService getServiceForAuthTokenType(String authTokenType) {
        for (BiblosAccountServiceConnection s : serviceConnectionList) {
            try {
                if (s.getAuthTokenType().equals(authTokenType)) {
                    return s.getService();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }
}
