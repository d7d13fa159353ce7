/*
 * Runs an account sync by passing it to the account service and copying the service's counters
 * back into the framework's SyncResult. Each sync creates, binds and waits on its own connection,
 * and the finally block unbinds that connection once the bind call has returned.
 */
package com.talmetix.biblosReader.adobe.authenticator.account;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.RemoteException;

import com.talmetix.android.midiapolis.shared.service.IMidiapolisAccountService;
import com.talmetix.biblosReader.adobe.authenticator.service.AccountServiceConnection;

public class SyncAdapter extends AbstractThreadedSyncAdapter
{
    public static final String TAG = SyncAdapter.class.getSimpleName();
    private Context context;

    public SyncAdapter(Context context, boolean autoInitialize)
    {
        super(context, autoInitialize);
        this.context = context;
    }

    public SyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs)
    {
        super(context, autoInitialize, allowParallelSyncs);
        this.context = context;
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult)
    {
        final AccountServiceConnection serviceConnection = AccountServiceConnection.create(this.context);

        serviceConnection.bind();
        try
        {
        serviceConnection.waitForBind();

        SyncResult result;

        try
        {
            final IMidiapolisAccountService service = serviceConnection.getService();
            // The service returns its own SyncResult; the framework's syncResult is never passed
            // to the service.
            result = service.performSync(account, extras);
        }
        catch (RemoteException e)
        {
            e.printStackTrace();

            // A failed remote call is reported as a database error, so the framework counts the
            // sync as failed.
            result = new SyncResult();
            result.databaseError = true;
        }

        // Only these four fields are copied, so other counters the service sets, such as
        // numDeletes or numUpdates, are dropped.
        syncResult.stats.numIoExceptions = result.stats.numIoExceptions;
        syncResult.stats.numInserts = result.stats.numInserts;
        syncResult.stats.numAuthExceptions = result.stats.numAuthExceptions;
        syncResult.databaseError = result.databaseError;

        }
        finally
        {
            // The connection is unbound after the results are copied, or when the sync fails.
            serviceConnection.unbind();
        }
    }
}
