/*
 * Stand-in for the text engine's old-style slide page turn (the engine itself is not in this project): it turns
 * the page without animation, as NoneAnimationProvider does.
 */
package org.geometerplus.zlibrary2.ui.android.view.animation;

public class SlideOldStyleAnimationProvider extends NoneAnimationProvider {
    public SlideOldStyleAnimationProvider(BitmapManager bitmapManager) {
        super(bitmapManager);
    }
}
