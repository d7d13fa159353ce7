/*
 * Stand-in for the text engine's image manager (the engine itself is not in this project): made
 * once by the application, it holds nothing the stand-in needs.
 */
package org.geometerplus.zlibrary2.ui.android.image;

public class ZLAndroidImageManager {
    public ZLAndroidImageManager() {
    }
}
