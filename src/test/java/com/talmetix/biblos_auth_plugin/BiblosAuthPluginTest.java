package com.talmetix.biblos_auth_plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
    private final Application app = RuntimeEnvironment.getApplication();
    private final FlutterEngine engine = new FlutterEngine(app);
    /** What the call answered: a success value, or an error code and message. */
    private final Object[] answer = new Object[3];

    private void callFromDart(String method) {
        Arrays.fill(answer, null);
        engine.getDartExecutor().handleMessageFromDart("biblos_auth_plugin", new MethodCall(method, null),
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
