/*
 * Shows a spinner-only progress dialog that the user cannot dismiss, carrying only the message the
 * inherited builder stored under the message key. It replaces the parent's alert-dialog path
 * entirely, so a title set on the builder is stored but never shown.
 */
package com.talmetix.android.shared.ui.fragment.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.talmetix.android.shared.R;

public class IndeterminateProgressDialogFragment extends InformationDialogFragment {
    public final static String TAG = IndeterminateProgressDialogFragment.class.getSimpleName();

    public static class Builder extends InformationDialogFragment.BaseBuilder<IndeterminateProgressDialogFragment> {
        public Builder(Context context) {
            super(context);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // No OK button is added, so the dialog closes only when code dismisses the fragment.
        ProgressDialog dialog = new ProgressDialog(getActivity(), R.style.TalmeTixTheme_ProgressDialog);
        dialog.setCancelable(false);
        dialog.setIndeterminate(true);
        dialog.setMessage(getArguments().getCharSequence(Builder.KEY_MESSAGE));
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setIndeterminateDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.progress_indeterminate));
        return dialog;
    }

    @Override
    protected String getBuildTag() {
        return TAG;
    }
}
