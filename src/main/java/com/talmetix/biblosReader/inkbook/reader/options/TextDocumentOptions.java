/*
 * Adds interline spacing and font face to the per-book options, with defaults of interlines 1 and
 * a null font face. Reads of these two keys are typed here, and other keys fall back to the base
 * class.
 */
package com.talmetix.biblosReader.inkbook.reader.options;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;

/**
 * The TextDocumentOptions class extends DocumentOptions with
 * the text specific options (interlines, font family).
 *
 */
public class TextDocumentOptions extends DocumentOptions {

    public static final String KEY_INTERLINES = "interlines";
    public static final String KEY_FONT_FACE = "font_face";


    public TextDocumentOptions(Context context, long bookId) {
        super(context, bookId);
    }

    @Override
    protected ContentValues getDefaultValues() {
        ContentValues defaultValues = super.getDefaultValues();

        defaultValues.putNull(KEY_FONT_FACE);
        defaultValues.put(KEY_INTERLINES, 1);

        return defaultValues;
    }

    @Override
    public TypedValue getValue(String key) {
        if (key.equals(KEY_INTERLINES)) {
            return getValue(key, TypedValue.TYPE_INT_DEC);
        } else if (key.equals(KEY_FONT_FACE)) {
            // A null or empty stored font face is reported as TYPE_NULL, which setValue_old treats
            // as using the CSS font family.
            TypedValue value = getValue(key, TypedValue.TYPE_STRING);
            // use default font if there is no font set in preferences
            if (TextUtils.isEmpty(value.string))
                value.type = TypedValue.TYPE_NULL;

            return value;
        } else
            return super.getValue(key);
    }
}
