/*
 * Stand-in for the text engine's slide page turn (the engine itself is not in this project): it turns
 * the page without animation, as NoneAnimationProvider does.
 */
package org.geometerplus.zlibrary2.ui.android.view.animation;

public class SlideAnimationProvider extends NoneAnimationProvider {
    public SlideAnimationProvider(BitmapManager bitmapManager) {
        super(bitmapManager);
    }
}
