/*
 * Static helpers that draw overlay shapes onto a ZLPaintContext: a black bookmark flag, and
 * text-selection handles drawn either as DPI-scaled filled polygons or as drawable bitmaps.
 */
package com.talmetix.biblosReader.inkbook.reader.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;

import com.talmetix.biblosReader.R;

import org.geometerplus.zlibrary.core.util.ZLColor;
import org.geometerplus.zlibrary2.core.library.ZLibrary;
import org.geometerplus.zlibrary2.core.view.SelectionCursor;
import org.geometerplus.zlibrary2.core.view.ZLPaintContext;
import org.geometerplus.zlibrary2.ui.android.view.ZLAndroidPaintContext;

public class PaintContextUtil {

    /**
     * Draws a black bar 10*border wide and 2*border tall whose top edge is centred on (left, top).
     * After a one-border gap it draws a ribbon from top+3*border to top+15*border, with a V notch
     * rising to top+10*border in the middle. With border 2, left 100 and top 0, the bar spans x
     * 90..110 and y 0..4, and the ribbon spans y 6..30 with the notch tip at y 20.
     */
    public static void drawBookmarkFlag(ZLPaintContext paintContext, int border, int left, int top) {
        paintContext.setFillColor(new ZLColor(0, 0, 0));

        paintContext.fillPolygon(new int[]{left, left - border * 5, left - border * 5, left + border * 5, left + border * 5}, new int[]{top, top, top + border * 2, top + border * 2, top});


        paintContext.fillPolygon(new int[]{left, left - border * 5, left - border * 5, left, left + border * 5, left + border * 5}, new int[]{top + border * 3, top + border * 3, top + border * 15, top + border * 10, top + border * 15, top + border * 3});
    }

    public static void drawSelectionHandle(ZLPaintContext paintContext, SelectionCursor which, int x, int y, ZLColor color) {
        // The fill uses the given colour with alpha 112.
        paintContext.setFillColor(color, 112);

        // Integer scale: 300 dpi gives 2, and below 120 dpi it becomes 0, which collapses every
        // point onto (x, y).
        final int width = ZLibrary.Instance().getDisplayDPI() / 120;

        // The left handle has its tip at y-10w and its body reaching up to y-40w, 14w wide; the
        // other handle is mirrored below y. With w 2, the left body spans x-14..x+14 and
        // y-80..y-40.
        if (which == SelectionCursor.Left) {
            paintContext.fillPolygon(new int[]{x, x - width * 7, x - width * 7, x + width * 7, x + width * 7, x}, new int[]{y - width * 10, y - width * 20, y - width * 40, y - width * 40, y - width * 20, y - width * 10});
        } else {
            paintContext.fillPolygon(new int[]{x, x - width * 7, x - width * 7, x + width * 7, x + width * 7, x}, new int[]{y + width * 10, y + width * 20, y + width * 40, y + width * 40, y + width * 20, y + width * 10});
        }
    }

    /**
     * The paint context must be a ZLAndroidPaintContext for the cast. The bitmap is decoded from
     * resources on every call; the left cursor is drawn with its bottom centre at (x, y), the
     * other with its top centre there.
     */
    public static void drawSelectionHandle(Context context, ZLPaintContext paintContext, SelectionCursor which, int x, int y) {
        ZLAndroidPaintContext mPaintContext = (ZLAndroidPaintContext)paintContext;
        if (which == SelectionCursor.Left) {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.selection_cursor_top);
            mPaintContext.drawBitmap(bitmap, x - bitmap.getWidth()/2, y - bitmap.getHeight(), new Paint());
        } else {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.selection_cursor_bottom);
            mPaintContext.drawBitmap(bitmap, x - bitmap.getWidth()/2, y, new Paint());
        }
    }
}
