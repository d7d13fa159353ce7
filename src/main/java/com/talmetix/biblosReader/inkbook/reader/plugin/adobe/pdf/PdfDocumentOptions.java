/*
 * Extends the generic document options with a paging-mode entry that defaults to hard pages and is
 * read back as a decimal integer.
 */
package com.talmetix.biblosReader.inkbook.reader.plugin.adobe.pdf;

import android.content.ContentValues;
import android.content.Context;
import android.util.TypedValue;

import com.talmetix.android.adobe.rmsdk.dpdoc.dpdoc;
import com.talmetix.biblosReader.inkbook.reader.options.DocumentOptions;

public class PdfDocumentOptions extends DocumentOptions {

    public static final String KEY_PAGING_MODE = "paging_mode";

    PdfDocumentOptions(Context context, long bookId) {
        super(context, bookId);
    }

    @Override
    protected ContentValues getDefaultValues() {
        ContentValues values = super.getDefaultValues();
        // Stores the enum's integer value rather than the enum, which is why PdfView converts it
        // back with fromValue and the font panel compares it with getValue.
        values.put(KEY_PAGING_MODE, dpdoc.PagingMode.PM_HARD_PAGES.getValue());
        return values;
    }

    @Override
    public TypedValue getValue(String name) {
        // Only the paging-mode key gets this typing, and every other name falls back to the base
        // class. name must not be null, since equals is called on it.
        if (name.equals(KEY_PAGING_MODE)) {
            return getValue(name, TypedValue.TYPE_INT_DEC);
        } else {
            return super.getValue(name);
        }
    }
}
