/*
 * Presents a login form and hands the entered credentials to a subclass. onCreate sizes the root
 * view to the display, pre-fills the user name from the intent and tints the progress spinner
 * white. onClick validates both fields, hides the keyboard, swaps the login button for the spinner
 * and calls doAuthorization. The subclass then reports back in one of two ways.
 * onAuthenticationFinished stores the account as the authenticator result, optionally turns on
 * automatic sync and finishes; onResult restores the form and shows the failure in a dialog.
 */
package com.talmetix.android.shared.ui.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.animation.LayoutTransition;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.talmetix.android.shared.R;
import com.talmetix.android.shared.receiver.BaseReceiver;

/**
 * Base to all authentication activities
 */
public abstract class SimpleAuthenticatorActivity extends AccountAuthenticatorFragmentActivity implements
        View.OnClickListener, BaseReceiver.Handler<Exception> {
    public static final String TAG = SimpleAuthenticatorActivity.class.getSimpleName();
    /**
     * Content authority passed to ContentResolver.setSyncAutomatically when the user leaves auto
     * sync checked.
     */
    public static final String BIBLOS_AUTHORIY = "com.talmetix.android.biblos.authenticator.content.SyncProvider";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authenticator_biblos);

        int x, y;

        // Forces the login root to the full width and height of the default display, in pixels.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        x = size.x;
        y = size.y;

        View view = findViewById(R.id.activity_login_root);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(x, y);
        view.setLayoutParams(params);
        // When the caller passed an account name, it pre-fills the user field; a missing key
        // yields an empty string.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            ((TextView) findViewById(R.id.activity_login_user)).setText(extras.getString(AccountManager.KEY_ACCOUNT_NAME, ""));
        }

        View.OnClickListener onClickListener = this;
        findViewById(R.id.activity_login_btn_login).setOnClickListener(onClickListener);
        ((LinearLayout) findViewById(R.id.card_container)).setLayoutTransition(new LayoutTransition());

        // Below API 21 the indeterminate drawable is wrapped, tinted white and unwrapped back onto
        // the bar; newer levels apply a white SRC_IN colour filter to the drawable directly.
        if (android.os.Build.VERSION.SDK_INT < 21) {
            Drawable wrapDrawable = DrawableCompat.wrap(((ProgressBar) findViewById(R.id.loggingprogressBar)).getIndeterminateDrawable());
            DrawableCompat.setTint(wrapDrawable, ContextCompat.getColor(this, android.R.color.white));
            ((ProgressBar) findViewById(R.id.loggingprogressBar)).setIndeterminateDrawable(DrawableCompat.unwrap(wrapDrawable));
        } else {
            ((ProgressBar) findViewById(R.id.loggingprogressBar)).getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, android.R.color.white), PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Replaces everything in the content frame with the given view, so repeated calls keep only
     * the latest one.
     */
    protected void setAdditionalContentView(View view) {
        FrameLayout fl = (FrameLayout) findViewById(R.id.content);
        fl.removeAllViews();
        fl.addView(view);
    }

    @Override
    public void onClick(View view) {
        final String userName = ((TextView) findViewById(R.id.activity_login_user)).getText().toString();
        final String userPass = ((TextView) findViewById(R.id.activity_login_password)).getText().toString();
        // The user name is checked before the password and each failure returns at once, so at
        // most one field shows an error per click; a valid field has its earlier error cleared.
        if (TextUtils.isEmpty(userName)) {
            ((TextView) findViewById(R.id.activity_login_user)).setError(getString(R.string.login_may_not_be_empty));
            return;
        } else {
            ((TextView) findViewById(R.id.activity_login_user)).setError(null);
        }
        if (TextUtils.isEmpty(userPass)) {
            ((TextView) findViewById(R.id.activity_login_password)).setError(getString(R.string.password_may_not_be_empty));
            return;
        } else {
            ((TextView) findViewById(R.id.activity_login_password)).setError(null);
        }

        InputMethodManager inputMethodManager = (InputMethodManager) getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

        // Hiding the login button here blocks a second submission until setViewInProgress(false)
        // runs in onAuthenticationFinished or onResult.
        setViewInProgress(true);
        doAuthorization(userName, userPass);
    }

    /**
     * This method adds the account created to the AccountAuthenticator stack and returns the boolean result to the activity.
     *
     * @param account account created/retrieved by authorization
     * @param result  boolean result of authentication process
     */
    protected void onAuthenticationFinished(final Account account, final boolean result) {
        Bundle bundle = new Bundle();

        bundle.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        bundle.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, result);

        // The bundle carries the account name, the account type and the result flag back to the
        // account authenticator caller.
        setAccountAuthenticatorResult(bundle);

        setViewInProgress(false);

        // Automatic sync and the first-sync hook run only when the auto sync box is checked;
        // finish follows in either case.
        if (((CheckBox) findViewById(R.id.activity_login_auto_sync)).isChecked()) {
            ContentResolver.setSyncAutomatically(account, BIBLOS_AUTHORIY, true);
            doOnFirstSync();
        }

        finish();
    }

    @Override
    public void onResult(Exception e) {
        // Restores the form and shows a dialog with the generic failure text, followed by the
        // exception message up to its first occurrence of http, or by nothing when the message is
        // null.
        setViewInProgress(false);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.authentication_failed_please_try_again) + "\n"
                + ((e.getMessage() == null) ? "" : e.getMessage().split("http")[0]));
        builder.setPositiveButton(android.R.string.ok, null);
        builder.show();
    }

    /**
     * Toggles between the login button and the spinner, and disables the user, password and auto
     * sync inputs while a request is running.
     */
    private void setViewInProgress(boolean inProgress) {
        findViewById(R.id.activity_login_btn_login).setVisibility(inProgress ? View.GONE : View.VISIBLE);
        findViewById(R.id.loggingprogressBar).setVisibility(inProgress ? View.VISIBLE : View.GONE);
        findViewById(R.id.activity_login_user_lay).setEnabled(!inProgress);
        findViewById(R.id.activity_login_password_lay).setEnabled(!inProgress);
        findViewById(R.id.activity_login_auto_sync).setEnabled(!inProgress);
    }

    protected abstract void doAuthorization(final String userName, final String userPass);
    protected abstract void doOnFirstSync();
}
