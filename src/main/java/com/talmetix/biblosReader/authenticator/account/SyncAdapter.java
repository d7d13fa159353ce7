/*
 * Runs a sync for the account: it loads the account services into a new container, takes the
 * connection for AUTHTOKEN_TYPE_ADOBE and calls its performSync. The statistics that come back are
 * copied into the SyncResult the framework passed in, and the container is unloaded in the finally
 * block.
 */
package com.talmetix.biblosReader.authenticator.account;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

/**
 * Sync adapter that delegates synchronization to the DRM account service
 * and copies its statistics into the system's sync result.
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter
{
    public static final String TAG = SyncAdapter.class.getSimpleName();

    private Context context;

    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);

        this.context = context;
    }

    public SyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);

        this.context = context;
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        // A container local to this sync, so its bindings end in the finally block below.
        BiblosAccountServiceContainer accountServiceContainer = new BiblosAccountServiceContainer(getContext().getApplicationContext());
        accountServiceContainer.blockingLoadServices();
        try
        {

        BiblosAccountServiceConnection asConnection = accountServiceContainer.getConnectionForAuthTokenType(BiblosAccountManager.AUTHTOKEN_TYPE_ADOBE);

        // Binds again and waits for the binding before the remote call is made.
        asConnection.bind();
        asConnection.waitForBind();

        SyncResult result;

        // Any failure of the remote call is reported to the framework as a database error with
        // zero counts.
        try {
            result = asConnection.getService().performSync(account, extras);
        } catch (Exception e) {
            e.printStackTrace();

            result = new SyncResult();
            result.databaseError = true;
        }

        // Only the I/O and auth exception counts, the insert count and the database error flag are
        // copied. Other fields keep what the framework set.
        syncResult.stats.numIoExceptions = result.stats.numIoExceptions;
        syncResult.stats.numInserts = result.stats.numInserts;
        syncResult.stats.numAuthExceptions = result.stats.numAuthExceptions;
        syncResult.databaseError = result.databaseError;
        }
        finally
        {
            // Releases the bindings made by blockingLoadServices, also when the sync fails.
            accountServiceContainer.unloadServices();
        }
    }
}
