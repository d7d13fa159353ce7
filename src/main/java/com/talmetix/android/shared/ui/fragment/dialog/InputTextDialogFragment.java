/*
 * Adds a single-line text field to the yes/no dialog so a caller can read what the user typed once
 * a button callback arrives.
 */
package com.talmetix.android.shared.ui.fragment.dialog;

import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

public class InputTextDialogFragment extends YesNoDialogFragment {
    public static class Builder extends YesNoDialogFragment.BaseBuilder<InputTextDialogFragment> {
        public Builder(Context context) {
            super(context);
        }

        @Override
        public Builder setTitle(CharSequence title) {
            getBundle().putCharSequence(KEY_TITLE, title);
            return this;
        }
    }

    @Override
    protected String getBuildTag() {
        return InputTextDialogFragment.class.getSimpleName();
    }

    @Override
    protected AlertDialog.Builder onCreateDialogBuilder(Bundle savedInstanceState) {
        AlertDialog.Builder builder = super.onCreateDialogBuilder(savedInstanceState);

        EditText editText = new EditText(getContext());
        // This fixed id is how getInputText finds the field again.
        editText.setId(android.R.id.edit);
        editText.setMaxLines(1);

        builder.setView(editText);

        return builder;
    }

    public String getInputText() {
        // Works only while the dialog exists and its view has been built, such as inside the
        // button callback.
        return ((EditText) getDialog().findViewById(android.R.id.edit)).getText().toString();
    }
}
