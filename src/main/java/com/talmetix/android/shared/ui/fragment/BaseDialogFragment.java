/*
 * Provides a dialog fragment base that shows an untitled dialog at a chosen gravity and offset and
 * reports its dismissal to the host. showAtLocation stores the gravity and offsets, and onResume
 * writes them into the dialog window's layout parameters. onAttach adopts the context as the
 * dismissal listener when it implements OnDismissListener, and onDismiss calls that listener
 * unless notifications were turned off.
 */
package com.talmetix.android.shared.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class BaseDialogFragment extends DialogFragment implements DialogInterface.OnKeyListener {

    private OnDismissListener onDismissListener;
    /**
     * Set by FragmentBuilder.build to wrap this fragment's arguments; null when the fragment was
     * created some other way.
     */
    protected FragmentBuilder.Bundle data = null;
    private int marginX = 0;
    private int marginY = 0;
    private int gravity = Gravity.CENTER;
    private boolean dismissNotificationEnabled = true;

    /**
     * Default tag for show(FragmentManager) and the FragmentManager overload of showAtLocation;
     * subclasses can override it.
     */
    protected String getBuildTag() {
        return BaseDialogFragment.class.getSimpleName();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A cancel is handled as a dismissal of the fragment.
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (isDismissNotificationEnabled()) {
            if (onDismissListener != null) {
                onDismissListener.onDismiss(this);
            }
        }
    }

    public void setDismissNotificationEnabled(boolean dismissNotificationEnabled) {
        this.dismissNotificationEnabled = dismissNotificationEnabled;
    }

    public boolean isDismissNotificationEnabled() {
        return dismissNotificationEnabled;
    }

    @Override
    public Dialog onCreateDialog(android.os.Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Sends key events to onKey below, which subclasses can override.
        dialog.setOnKeyListener(this);
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A context that does not implement the interface leaves the listener null on first
            // attach, so dismissals go unreported.
            onDismissListener = (OnDismissListener) context;
        } catch (ClassCastException e) {
            //activity does not implement OnDismissListener
        }
    }

    public static class Builder<T extends BaseDialogFragment> extends FragmentBuilder<T> {

        public static final String TAG = Builder.class.getName();

        public Builder(Context context) {
            super(context);
        }

    }

    public final FragmentBuilder.Bundle getBuilderArguments() {
        return data;
    }

    public interface OnDismissListener {
        void onDismiss(Fragment fragment);
    }

    /**
     * The values are kept in fields because the dialog window does not exist yet; onResume applies
     * them.
     */
    public void showAtLocation(FragmentTransaction transaction, String tag, int gravity, int x, int y) {
        this.gravity = gravity;
        this.marginX = x;
        this.marginY = y;
        show(transaction, tag);
    }

    public void showAtLocation(FragmentManager manager, int gravity, int x, int y) {
        FragmentTransaction transaction = manager.beginTransaction();
        showAtLocation(transaction, getBuildTag(), gravity, x, y);
    }

    @Override
    public void onResume() {
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = marginX;
        params.y = marginY;
        params.gravity = gravity;
        // Applied before super.onResume on every resume, so the position still holds when the
        // fragment returns to the foreground.
        window.setAttributes(params);
        super.onResume();
    }

    public void show(FragmentManager manager) {
        show(manager, getBuildTag());
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning false leaves every key to the dialog's default handling.
        return false;
    }
}
