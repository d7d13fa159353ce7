/*
 * Builds a non-cancelable alert dialog from a title and message that a builder puts into a bundle
 * under fixed keys and the fragment later reads back from its arguments. Dialog creation is split
 * so that subclasses can take the configured AlertDialog.Builder from onCreateDialogBuilder, add
 * or replace buttons and views, and let onCreateDialog call create() once at the end.
 */
package com.talmetix.android.shared.ui.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.talmetix.android.shared.R;
import com.talmetix.android.shared.ui.fragment.BaseDialogFragment;

public class InformationDialogFragment extends BaseDialogFragment {
    public final static String TAG = InformationDialogFragment.class.getSimpleName();

    /**
     * The type parameter lets subclasses reuse these setters while building their own fragment
     * type; each setter returns the builder for chaining.
     */
    public static class BaseBuilder<T extends InformationDialogFragment> extends BaseDialogFragment.Builder<T> {
        public static String KEY_MESSAGE = "message";
        public static String KEY_TITLE = "title";

        public BaseBuilder(Context context) {super(context);}

        public BaseBuilder<T> setTitle(CharSequence title) {
            getBundle().putCharSequence(KEY_TITLE, title);
            return this;
        }

        public BaseBuilder<T> setMessage(CharSequence message) {
            getBundle().putCharSequence(KEY_MESSAGE, message);
            return this;
        }
    }

    public static class Builder extends BaseBuilder<InformationDialogFragment> {
        public Builder(Context context) {super(context);}
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks the fragment non-cancelable so back presses and outside touches do not dismiss it;
        // the builder call below sets the same on the dialog itself.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return onCreateDialogBuilder(savedInstanceState).create();
    }

    protected AlertDialog.Builder onCreateDialogBuilder(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.TalmeTixTheme_Dialog);
        builder.setCancelable(false);
        builder.setTitle(getArguments().getCharSequence(Builder.KEY_TITLE));
        builder.setMessage(getArguments().getCharSequence(Builder.KEY_MESSAGE));
        // The default OK button only dismisses; a subclass that sets a positive button again
        // replaces this one.
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                InformationDialogFragment.this.dismiss();
            }
        });
        return builder;
    }

    @Override
    protected String getBuildTag() {
        return TAG;
    }
}
