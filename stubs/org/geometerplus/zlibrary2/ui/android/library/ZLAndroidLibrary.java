/*
 * Stand-in for the text engine's Android library object (the engine itself is not in this
 * project): made once by the application, it holds nothing the stand-in needs.
 */
package org.geometerplus.zlibrary2.ui.android.library;

import android.app.Application;

public class ZLAndroidLibrary {
    public ZLAndroidLibrary(Application application) {
    }
}
