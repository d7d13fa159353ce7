/*
 * Stand-in for the text engine's turn without animation (the engine itself is not in this project):
 * a turn that runs by itself ends at its first step, and the current page is drawn throughout.
 */
package org.geometerplus.zlibrary2.ui.android.view.animation;

import android.graphics.Canvas;

import org.geometerplus.zlibrary.core.view.ZLViewEnums;

public class NoneAnimationProvider extends AnimationProvider {
    public NoneAnimationProvider(BitmapManager bitmapManager) {
        super(bitmapManager);
    }

    @Override
    public void doStep() {
        if (getMode().Auto) {
            terminate();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        bitmapManager.drawBitmap(canvas, 0, 0, ZLViewEnums.PageIndex.current, paint);
    }
}
