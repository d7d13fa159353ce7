package com.talmetix.biblosReader.adobe.authenticator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.talmetix.biblosReader.Host;
import com.talmetix.biblosReader.R;
import com.talmetix.biblosReader.adobe.authenticator.service.AccountAuthenticatorService;
import com.talmetix.biblosReader.adobe.authenticator.ui.AuthenticatorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The com.adobe account: its authenticator's login screen, with the device offline and the DRM service refusing. */
@RunWith(RobolectricTestRunner.class)
public class AdobeAccountTest {
    @Test
    public void theLoginScreenShowsItsOfflineListAndTheRefusal() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // offline: every HTTPS connection is refused on this machine
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "9");
        Host.startProviders();
        Host.bindServices();
        shadowOf(app).grantPermissions("android.permission.ACCOUNT_MANAGER");
        Bundle[] answer = new Bundle[1];
        IAccountAuthenticator.Stub.asInterface(Robolectric.buildService(AccountAuthenticatorService.class).create().get().onBind(new Intent()))
                .addAccount(new IAccountAuthenticatorResponse.Stub() {
                    @Override public void onResult(Bundle value) { answer[0] = value; }
                    @Override public void onRequestContinued() {}
                    @Override public void onError(int errorCode, String errorMessage) {}
                }, "com.adobe", null, null, new Bundle());
        AuthenticatorActivity screen = Robolectric.buildActivity(AuthenticatorActivity.class,
                (Intent) answer[0].getParcelable(AccountManager.KEY_INTENT)).setup().get();
        idle();
        assertEquals(app.getString(pl.selnorix.mylibrary.R.string.blank_text),
                ((TextView) screen.findViewById(R.id.blank_progress_text)).getText().toString());

        ((EditText) screen.findViewById(R.id.activity_login_user)).setText("reader@example.com");
        ((EditText) screen.findViewById(R.id.activity_login_password)).setText("secret");
        screen.findViewById(R.id.activity_login_btn_login).performClick();
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == null; i++) {
            idle();
        }
        String message = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.startsWith(app.getString(R.string.authentication_failed_please_try_again)));
        assertTrue(message, message.contains("E_NOT_SUPPORTED"));
        assertEquals(0, AccountManager.get(app).getAccountsByType("com.adobe").length);
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
