package com.talmetix.biblosReader.authenticator;

import static com.talmetix.biblosReader.TestBooks.column;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sun.net.httpserver.HttpServer;
import com.talmetix.android.providers.shared.books.BookStore;
import com.talmetix.biblosReader.Host;
import com.talmetix.biblosReader.R;
import com.talmetix.biblosReader.adobe.authenticator.service.AccountService;
import com.talmetix.biblosReader.authenticator.service.AccountAuthenticatorService;
import com.talmetix.biblosReader.authenticator.ui.activity.AuthenticatorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import signin.standin.SignInServer;

/** The si.biblos account as Android's account manager drives its authenticator, against the sign-in stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BiblosAccountTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private final Bundle[] answer = new Bundle[1];

    @Before
    public void start() throws Exception {
        File users = new File(app.getFilesDir(), "users");
        Files.writeString(users.toPath(), "reader@example.com:secret\n");
        server = SignInServer.start(8765, users);
        Host.startProviders();
        Host.bindServices();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /** The account manager's side of a call to the authenticator. */
    private IAccountAuthenticator authenticator() {
        shadowOf(app).grantPermissions("android.permission.ACCOUNT_MANAGER");
        return IAccountAuthenticator.Stub.asInterface(Robolectric.buildService(AccountAuthenticatorService.class).create().get().onBind(new Intent()));
    }

    private final IAccountAuthenticatorResponse response = new IAccountAuthenticatorResponse.Stub() {
        @Override public void onResult(Bundle value) { answer[0] = value; }
        @Override public void onRequestContinued() {}
        @Override public void onError(int errorCode, String errorMessage) { answer[0] = new Bundle(); answer[0].putInt("errorCode", errorCode); }
    };

    private String logIn(AuthenticatorActivity screen, String user, String password) throws InterruptedException {
        ((EditText) screen.findViewById(R.id.activity_login_user)).setText(user);
        ((EditText) screen.findViewById(R.id.activity_login_password)).setText(password);
        screen.findViewById(R.id.activity_login_btn_login).performClick();
        for (int i = 0; i < 200 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()) && !screen.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return screen.isFinishing() ? null : ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void signsInThroughTheLoginScreenAndAnswersTokens() throws Exception {
        authenticator().addAccount(response, "si.biblos", null, null, null);
        Intent login = answer[0].getParcelable(AccountManager.KEY_INTENT);
        AuthenticatorActivity screen = Robolectric.buildActivity(AuthenticatorActivity.class, login).setup().get();

        screen.findViewById(R.id.activity_login_btn_login).performClick();
        assertEquals(app.getString(R.string.login_may_not_be_empty), ((TextView) screen.findViewById(R.id.activity_login_user)).getError().toString());

        assertTrue(logIn(screen, "reader@example.com", "wrong").endsWith(app.getString(R.string.biblos_invalid_login_data)));
        ShadowDialog.getLatestDialog().dismiss();

        // the server accepts the user; the account also needs a DRM activation, which the DRM service refuses
        assertTrue(logIn(screen, "reader@example.com", "secret").contains("E_NOT_SUPPORTED"));
        assertEquals(0, AccountManager.get(app).getAccountsByType("si.biblos").length);

        // an account the device has: its tokens, then its removal
        Account account = new Account("reader@example.com", "si.biblos");
        AccountManager.get(app).addAccountExplicitly(account, "secret", null);
        AccountManager.get(app).setAuthToken(account, "biblos.store", "token-1");

        authenticator().getAuthToken(response, account, "biblos.store", null);
        assertEquals("token-1", answer[0].getString(AccountManager.KEY_AUTHTOKEN));

        AccountManager.get(app).invalidateAuthToken("si.biblos", "token-1");
        authenticator().getAuthToken(response, account, "biblos.store", null);
        assertEquals(36, answer[0].getString(AccountManager.KEY_AUTHTOKEN).length());

        // the DRM service's log-out clears the books under Books/ only
        ContentValues book = new ContentValues();
        book.put("path", Environment.getExternalStorageDirectory() + "/Books/loan.epub");
        app.getContentResolver().insert(BookStore.Books.CONTENT_URI, book);
        book.put("path", app.getFilesDir() + "/own.epub");
        app.getContentResolver().insert(BookStore.Books.CONTENT_URI, book);
        authenticator().getAccountRemovalAllowed(response, account);
        assertTrue(answer[0].getBoolean(AccountManager.KEY_BOOLEAN_RESULT));
        assertEquals(asList(app.getFilesDir() + "/own.epub"), column(app.getContentResolver().query(BookStore.Books.CONTENT_URI, null, null, null, null), "path"));

        // a service that can't be bound keeps none waiting: the sign-in service answers alone
        Robolectric.buildService(AccountAuthenticatorService.class).create().destroy();
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, AccountService.class));
        AccountManager.get(app).invalidateAuthToken("si.biblos", AccountManager.get(app).peekAuthToken(account, "biblos.store"));
        authenticator().getAuthToken(response, account, "biblos.store", null);
        assertEquals(36, answer[0].getString(AccountManager.KEY_AUTHTOKEN).length());
    }
}
