/*
 * Stand-in for the text engine's colour (the engine itself is not in this project): an ARGB colour.
 */
package org.geometerplus.zlibrary.core.util;

import android.graphics.Color;

public final class ZLColor {
    private final int argb;

    public ZLColor(int argb) {
        this.argb = argb;
    }

    public ZLColor(int red, int green, int blue) {
        this(Color.rgb(red, green, blue));
    }

    public int intValue() {
        return argb;
    }
}
