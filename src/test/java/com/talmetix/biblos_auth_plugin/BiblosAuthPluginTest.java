package com.talmetix.biblos_auth_plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import kotlin.Unit;

/** The test is the Dart side of the biblos_auth_plugin channel of an engine, which registers the app's plugins. */
@RunWith(RobolectricTestRunner.class)
public class BiblosAuthPluginTest {
    private static final String AUTHORITY = "com.talmetix.android.biblos.authenticator.content.SyncProvider";
    private final Application app = RuntimeEnvironment.getApplication();
    private final FlutterEngine engine = new FlutterEngine(app);
    /** What the call answered: a success value, or an error code and message. */
    private final Object[] answer = new Object[3];

    private void callFromDart(String method) {
        callFromDart(method, null);
    }

    private void callFromDart(String method, Object arguments) {
        Arrays.fill(answer, null);
        engine.getDartExecutor().handleMessageFromDart("biblos_auth_plugin", new MethodCall(method, arguments),
                new MethodChannel.Result() {
                    @Override public void success(Object result) { answer[0] = result; }
                    @Override public void error(String code, String message, Object details) {
                        answer[1] = code;
                        answer[2] = message;
                    }
                    @Override public void notImplemented() { answer[1] = "notImplemented"; }
                });
    }

    @Test
    public void getAccountAnswersTheBiblosAccountOrNoAccount() {
        AccountManager accounts = AccountManager.get(app);
        shadowOf(accounts).addAccount(new Account("reader@example.com", "com.adobe"));
        callFromDart("get_account_method");
        assertNull(answer[0]);
        assertEquals("911", answer[1]);
        assertEquals("NO_ACCOUNT", answer[2]);

        shadowOf(accounts).addAccount(new Account("reader@example.com", "si.biblos"));
        callFromDart("get_account_method");
        assertEquals(Map.of("name", "reader@example.com", "type", "si.biblos"), answer[0]);
    }

    @Test
    public void tokensSyncAndLogoutActOnTheBiblosAccount() {
        callFromDart("get_token_method");
        assertEquals("911", answer[1]);

        Account account = new Account("reader@example.com", "si.biblos");
        AccountManager accounts = AccountManager.get(app);
        accounts.addAccountExplicitly(account, "secret", null);
        accounts.setAuthToken(account, "biblos.store", "token-1");
        callFromDart("get_token_method");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("token-1", answer[0]);
        callFromDart("invalidate_token_method", Map.of("invalidate_token_method_argument", "token-1"));
        assertNull(accounts.peekAuthToken(account, "biblos.store"));

        callFromDart("set_sync_method", Map.of("set_sync_method_argument", true));
        callFromDart("sync_enabled_method");
        assertEquals(true, answer[0]);
        callFromDart("sync_method");
        assertEquals(1, ShadowContentResolver.getStatus(account, AUTHORITY).syncRequests);

        callFromDart("logout_method");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, answer[0]);
        assertEquals(0, accounts.getAccountsByType("si.biblos").length);
    }

    @Test
    public void hideAndShowAppBarReachTheHostCallback() {
        List<Boolean> expanded = new ArrayList<>();
        BiblosAuthPlugin.Companion.setOnActionBarActionCallback(expand -> {
            expanded.add(expand);
            return Unit.INSTANCE;
        });
        callFromDart("hide_appbar_method");
        callFromDart("show_appbar_method");
        assertEquals(List.of(false, true), expanded);
    }
}
