package com.talmetix.biblosReader.inkbook.bookshelf;

import static com.talmetix.biblosReader.inkbook.bookshelf.Bookshelf.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.talmetix.biblosReader.R;
import com.talmetix.biblosReader.inkbook.bookshelf.ui.activity.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import io.flutter.embedding.android.FlutterFragment;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

@RunWith(RobolectricTestRunner.class)
public class OpdsTabsTest {
    @Test
    public void aStoreTabNeedsAnAccountAndHandsItsBarAndBackToFlutter() throws Exception {
        MainActivity activity = Bookshelf.start();
        BottomNavigationView bar = activity.findViewById(R.id.navigation_bar);

        bar.findViewById(R.id.navigation_opds_library).performClick();
        idle();
        AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(login.isShowing());
        assertEquals(activity.getString(R.string.biblos_need_login), ((TextView) login.findViewById(android.R.id.message)).getText().toString());
        assertEquals(R.id.navigation_home, bar.getSelectedItemId());
        login.dismiss();

        shadowOf(AccountManager.get(activity)).addAccount(new Account("reader@example.com", "si.biblos"));
        bar.findViewById(R.id.navigation_opds_library).performClick();
        idle();
        FlutterFragment library = (FlutterFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertEquals("opds_library", ((TextView) library.getView()).getText().toString());

        MethodChannel.Result ignored = new MethodChannel.Result() {
            @Override public void success(Object result) {}
            @Override public void error(String code, String message, Object details) {}
            @Override public void notImplemented() {}
        };
        FlutterEngineCache.getInstance().get("flutter_opds_library_engine").getDartExecutor()
                .handleMessageFromDart("biblos_auth_plugin", new MethodCall("hide_appbar_method", null), ignored);
        idle();
        assertEquals(View.GONE, bar.getVisibility());
        FlutterEngineCache.getInstance().get("flutter_opds_library_engine").getDartExecutor()
                .handleMessageFromDart("biblos_auth_plugin", new MethodCall("show_appbar_method", null), ignored);
        idle();
        assertEquals(View.VISIBLE, bar.getVisibility());

        activity.onBackPressed();
        idle();
        assertEquals(R.id.navigation_opds_library, bar.getSelectedItemId());
        assertFalse(activity.isFinishing());
    }
}
