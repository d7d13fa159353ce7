/*
 * Extends the information dialog with two buttons whose labels come from the builder, and reports
 * which one was pressed to a listener before dismissing. The base builder fills in default labels
 * when it is constructed, the fragment reads them from its arguments when building the dialog, and
 * the listener is resolved in onAttach, so it is in place before any button can be clicked.
 */
package com.talmetix.android.shared.ui.fragment.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

public class YesNoDialogFragment extends InformationDialogFragment {
    /**
     * Codes passed to onButtonClicked; they are not the DialogInterface button constants.
     */
    public static final int BUTTON_POSITIVE = 1;
    public static final int BUTTON_NEGATIVE = 2;
    protected OnYesNoDialogFragmentListener onYesNoDialogFragmentListener;

    public static class BaseBuilder<T extends YesNoDialogFragment> extends InformationDialogFragment.BaseBuilder<YesNoDialogFragment> {
        public static final String KEY_POSITIVE_BUTTON_TITLE = "positiveButtonTitile";
        public static final String KEY_NEGATIVE_BUTTON_TITLE = "negativeButtonTitile";

        public BaseBuilder(Context context) {
            super(context);

            // The defaults are written first, so later setYesButtonTitle or setNoButtonTitle calls
            // overwrite the same keys.
            this.setYesButtonTitle(context.getString(android.R.string.ok));
            this.setNoButtonTitle(context.getString(android.R.string.no));
        }

        public YesNoDialogFragment.BaseBuilder<T> setYesButtonTitle(CharSequence title) {
            getBundle().putCharSequence(KEY_POSITIVE_BUTTON_TITLE, title);
            return this;
        }

        public YesNoDialogFragment.BaseBuilder<T> setNoButtonTitle(CharSequence title) {
            getBundle().putCharSequence(KEY_NEGATIVE_BUTTON_TITLE, title);
            return this;
        }
    }

    public static class Builder extends YesNoDialogFragment.BaseBuilder<YesNoDialogFragment> {
        public Builder(Context context) {
            super(context);
        }
    }

    public interface OnYesNoDialogFragmentListener {
        void onButtonClicked(YesNoDialogFragment dialog, int which);
    }

    @Override
    protected AlertDialog.Builder onCreateDialogBuilder(Bundle savedInstanceState) {
        AlertDialog.Builder builder = super.onCreateDialogBuilder(savedInstanceState);

        // Setting the positive button again replaces the OK button added by the parent builder.
        builder.setPositiveButton(getArguments().getCharSequence(YesNoDialogFragment.Builder.KEY_POSITIVE_BUTTON_TITLE), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The listener runs before dismiss, so it can still read state from this dialog,
                // as InputTextDialogFragment allows through getInputText.
                onYesNoDialogFragmentListener.onButtonClicked(YesNoDialogFragment.this, YesNoDialogFragment.BUTTON_POSITIVE);
                dismiss();
            }
        });
        builder.setNegativeButton(getArguments().getCharSequence(YesNoDialogFragment.Builder.KEY_NEGATIVE_BUTTON_TITLE), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onYesNoDialogFragmentListener.onButtonClicked(YesNoDialogFragment.this, YesNoDialogFragment.BUTTON_NEGATIVE);
                dismiss();
            }
        });

        return builder;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The listener is the parent fragment when there is one, otherwise the attaching context;
        // anything that does not implement OnYesNoDialogFragmentListener makes attach fail with
        // ClassCastException.
        Object parent = getParentFragment() != null ? getParentFragment() : context;
        try {
            onYesNoDialogFragmentListener = (YesNoDialogFragment.OnYesNoDialogFragmentListener) parent;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement YesNoDialogFragment.OnYesNoDialogFragmentListener");
        }
    }

    @Override
    protected String getBuildTag() {
        // The simple class name serves as the build tag; subclasses such as
        // InputTextDialogFragment override it with their own.
        return YesNoDialogFragment.class.getSimpleName();
    }
}
