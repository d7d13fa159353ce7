/*
 * Builds a plain dialog for editing a note, with delete, copy and save buttons that report to the
 * activity as FBReader. createDialog must run before show, because it creates the dialog that show
 * displays. Copy and save pass the field's current text to the activity and then close the dialog.
 */
package com.talmetix.biblosReader.inkbook.reader.ui.fragment.dialog;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;

import com.talmetix.biblosReader.R;

import org.geometerplus.android.fbreader.FBReader;

public class FooNoteDialog {

    AppCompatDialog dialog;

    public AppCompatDialog createDialog(AppCompatActivity activity, String note)
    {
        dialog = new AppCompatDialog(activity);

        final View view = activity.getLayoutInflater().inflate(R.layout.note_dialog_content, null, false);

        final EditText editText = (EditText) view.findViewById(R.id.note_dialog_content_edit_text);

        final Button delete = (Button) view.findViewById(R.id.note_dialog_content_button_delete);
        final Button cpoy = (Button) view.findViewById(R.id.note_dialog_content_button_copy);
        Button save = (Button) view.findViewById(R.id.note_dialog_content_button_save);

        // Copy and delete are enabled only while the field holds text, so clearing the field
        // disables both.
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
                    cpoy.setEnabled(false);
                    delete.setEnabled(false);
                }else{
                    cpoy.setEnabled(true);
                    delete.setEnabled(true);
                }
            }
        });

        // Set after the watcher is attached, so a prefilled note enables copy and delete; with an
        // empty note both buttons keep their state from the layout.
        if(!TextUtils.isEmpty(note)) editText.setText(note);

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                // Delete only clears the field and leaves the dialog open. Nothing reaches the
                // activity until copy or save is pressed, and a save after a delete stores an
                // empty note.
                editText.setText("");
            }
        });

        cpoy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {

                EditText text = view.findViewById(R.id.note_dialog_content_edit_text);

                ((FBReader) activity).onCopy(text.getText().toString());

                dialog.dismiss();
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {

                EditText text = view.findViewById(R.id.note_dialog_content_edit_text);

                ((FBReader) activity).onSave(text.getText().toString());

                dialog.dismiss();
            }
        });

        dialog.setContentView(view);

        return dialog;

    }

    public void show(){
        dialog.show();
    }

}
