/*
 * Turns null or empty text into "" and returns any other text unchanged.
 */
package com.talmetix.android.shared.util;

import android.text.TextUtils;

public class TextUtil {
    public static CharSequence getText(CharSequence text){
        return TextUtils.isEmpty(text) ? "" : text;
    }
}
