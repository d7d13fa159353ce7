/*
 * Stand-in for the text engine's curl page turn (the engine itself is not in this project): it turns
 * the page without animation, as NoneAnimationProvider does.
 */
package org.geometerplus.zlibrary2.ui.android.view.animation;

public class CurlAnimationProvider extends NoneAnimationProvider {
    public CurlAnimationProvider(BitmapManager bitmapManager) {
        super(bitmapManager);
    }
}
