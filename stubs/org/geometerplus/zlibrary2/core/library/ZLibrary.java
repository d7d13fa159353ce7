/*
 * Stand-in for the text engine's library singleton (the engine itself is not in this project): the
 * screen orientation setting and the display's density.
 */
package org.geometerplus.zlibrary2.core.library;

import android.content.res.Resources;

import org.geometerplus.zlibrary2.core.options.ZLOption;

public class ZLibrary {
    private static ZLibrary instance;
    private final ZLOption<String> orientationOption = new ZLOption<>("portrait");

    public static synchronized ZLibrary Instance() {
        if (instance == null) {
            instance = new ZLibrary();
        }
        return instance;
    }

    public ZLOption<String> getOrientationOption() {
        return orientationOption;
    }

    public int getDisplayDPI() {
        return Resources.getSystem().getDisplayMetrics().densityDpi;
    }
}
