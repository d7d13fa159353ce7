package com.talmetix.biblosReader.inkbook.bookshelf;

import static com.talmetix.biblosReader.inkbook.bookshelf.Bookshelf.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Process;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;

import com.talmetix.biblosReader.Host;
import com.talmetix.biblosReader.R;
import com.talmetix.biblosReader.authenticator.service.SyncService;
import com.talmetix.biblosReader.inkbook.bookshelf.ui.activity.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTabTest {
    private static final String AUTHORITY = "com.talmetix.android.biblos.authenticator.content.SyncProvider";

    @Test
    public void showsTheAccountSyncsAndLogsOut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Account account = new Account("reader@example.com", "si.biblos");
        AccountManager.get(app).addAccountExplicitly(account, "secret", null);
        Host.startSyncManager();
        MainActivity activity = Bookshelf.start();
        Host.bindServices();
        activity.<View>findViewById(R.id.navigation_settings).performClick();
        idle();
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertEquals("reader@example.com", ((TextView) activity.findViewById(R.id.user_mail_tv)).getText().toString());

        ((Switch) activity.findViewById(R.id.auto_sync_switch)).setChecked(true);
        assertTrue(ContentResolver.getSyncAutomatically(account, AUTHORITY));

        activity.findViewById(R.id.sync_now_btn).performClick();
        assertEquals(1, ShadowContentResolver.getStatus(account, AUTHORITY).syncRequests);
        // the sync manager runs the hosted sync adapter: the DRM sync waits for an activated account
        SyncResult[] result = new SyncResult[1];
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        ISyncAdapter.Stub.asInterface(Robolectric.buildService(SyncService.class).create().get().onBind(new Intent()))
                .startSync(new ISyncContext.Stub() {
                    @Override public void sendHeartbeat() {}
                    @Override public void onFinished(SyncResult finished) { result[0] = finished; }
                }, AUTHORITY, account, new Bundle());
        for (int i = 0; i < 100 && result[0] == null; i++) {
            idle();
        }
        assertEquals(1, result[0].stats.numAuthExceptions);
        assertEquals(app.getString(R.string.reason_waitng_for_account), shadowOf(shadowOf((NotificationManager)
                app.getSystemService(NotificationManager.class)).getAllNotifications().get(0)).getContentText());
        for (int i = 0; i < 10; i++) {
            settings.findPreference("account_pref").performClick();
        }
        assertEquals("No log yet", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        settings.findPreference("manual_pref").performClick();
        Intent manual = shadowOf(activity).getNextStartedActivity();
        while (!Intent.ACTION_VIEW.equals(manual.getAction())) {
            manual = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals("https://www.lending-portal.example/kako-deluje/android", manual.getDataString());
        settings.findPreference("faq_pref").performClick();
        assertEquals("https://www.lending-portal.example/pogosta-vprasanja", shadowOf(activity).getNextStartedActivity().getDataString());

        settings.findPreference("logout_pref").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 50 && AccountManager.get(app).getAccountsByType("si.biblos").length > 0; i++) {
            idle();
        }
        assertEquals(0, AccountManager.get(app).getAccountsByType("si.biblos").length);
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_user_view).getVisibility());
    }
}
