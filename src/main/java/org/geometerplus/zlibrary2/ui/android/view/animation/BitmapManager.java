/*
 * Supplies page bitmaps by PageIndex and draws them onto a canvas at an x/y offset with a given
 * Paint.
 */
package org.geometerplus.zlibrary2.ui.android.view.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import org.geometerplus.zlibrary.core.view.ZLViewEnums;

public interface BitmapManager {
    Bitmap getBitmap(ZLViewEnums.PageIndex index);

    void drawBitmap(Canvas canvas, int x, int y, ZLViewEnums.PageIndex index, Paint paint);
}
