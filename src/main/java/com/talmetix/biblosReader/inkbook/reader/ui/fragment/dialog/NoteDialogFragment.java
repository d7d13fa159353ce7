/*
 * Shows an editable note in a dialog pinned near the top of the screen with the keyboard forced
 * open, preloaded from the KEY_NOTE argument. Delete clears the field, while Copy and Save pass
 * the current text to a listener and then close the dialog. The listener is bound in onAttach, to
 * the parent fragment when the dialog is nested and otherwise to the host context, so it is set
 * before any button can be pressed. A text watcher disables Copy and Delete whenever the field
 * becomes empty and enables them while it holds text.
 */
package com.talmetix.biblosReader.inkbook.reader.ui.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.talmetix.biblosReader.R;

public class NoteDialogFragment extends InkReaderBaseDialogFragment {
    public static final String TAG = NoteDialogFragment.class.getSimpleName();

    private OnNoteDialogFragmentListener onNoteDialogFragmentListener;

    @Override
    protected String getBuildTag() {
        return TAG;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.note_dialog_content, container, false);
        EditText editText = (EditText) layout.findViewById(R.id.note_dialog_content_edit_text);
        Button delete_button = (Button) layout.findViewById(R.id.note_dialog_content_button_delete);
        Button copy_button = (Button) layout.findViewById(R.id.note_dialog_content_button_copy);
        Button save_button = (Button) layout.findViewById(R.id.note_dialog_content_button_save);

        // The watcher is attached before the stored note is set, so loading a non-empty note
        // already fires afterTextChanged and enables Copy and Delete; with no note the buttons
        // keep whatever state the layout gives them.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    copy_button.setEnabled(false);
                    delete_button.setEnabled(false);
                } else {
                    copy_button.setEnabled(true);
                    delete_button.setEnabled(true);
                }
            }
        });

        // Requires the fragment to have been given arguments; an absent or empty note leaves the
        // field blank and fires no change event.
        String note = getArguments().getString(Builder.KEY_NOTE);
        if (!TextUtils.isEmpty(note)) {
            editText.setText(note);
        }

        delete_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher, which disables Copy and Delete; the
                // listener hears nothing until Copy or Save is pressed.
                editText.setText("");
            }
        });

        copy_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the text as it stands at the moment of the click, then dismisses; the
                // listener was set in onAttach.
                EditText editText = (EditText) getView().findViewById(R.id.note_dialog_content_edit_text);
                onNoteDialogFragmentListener.onCopy(editText.getText().toString());

                dismiss();
            }
        });

        save_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText editText = (EditText) getView().findViewById(R.id.note_dialog_content_edit_text);
                onNoteDialogFragmentListener.onSave(editText.getText().toString());

                dismiss();
            }
        });

        return layout;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // With TOP gravity the y value is an offset down from the top edge, and the always-visible
        // input mode opens the keyboard as soon as the dialog shows.
        dialog.getWindow().setGravity(Gravity.TOP);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.y = 100;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        return dialog;
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Falls back to the host context when the dialog is not nested in a parent fragment; a
        // target that does not implement the listener makes attachment fail with a
        // ClassCastException naming it.
        Object bindedFragment = context;
        if (getParentFragment() != null) {
            bindedFragment = getParentFragment();
        }
        try {
            onNoteDialogFragmentListener = (OnNoteDialogFragmentListener) bindedFragment;
        } catch (ClassCastException exception) {
            throw new ClassCastException(bindedFragment.toString() + " must implement NoteDialogFragment.OnNoteDialogFragmentListener");
        }
    }

    public static class Builder extends InkReaderBaseDialogFragment.Builder<NoteDialogFragment> {
        public static final String TAG = Builder.class.getName();
        public static final String KEY_NOTE = TAG + ".key_note";

        public Builder(Context context) {
            super(context);
            // Every note dialog gets this title preset in the shared title key; the note text
            // itself goes under KEY_NOTE.
            getBundle().putString(InkReaderBaseDialogFragment.Builder.KEY_TITLE, getContext().getString(R.string.inkreader_note_dialog_title));
        }

    }

    /**
     * Both callbacks receive the field text at the moment of the click, and the dialog dismisses
     * itself right after either call.
     */
    public interface OnNoteDialogFragmentListener {
        void onCopy(String s);

        void onSave(String s);
    }
}
