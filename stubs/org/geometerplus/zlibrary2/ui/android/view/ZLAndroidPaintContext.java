/*
 * Stand-in for the text engine's Android paint context (the engine itself is not in this project):
 * paints on a Canvas. The page area lies in the canvas at the geometry's left and top margins,
 * less a scroll bar's width; bitmaps are drawn in page coordinates, shapes in canvas coordinates.
 */
package org.geometerplus.zlibrary2.ui.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import org.geometerplus.zlibrary.core.util.ZLColor;
import org.geometerplus.zlibrary2.core.view.ZLPaintContext;

public final class ZLAndroidPaintContext extends ZLPaintContext {
    private final Canvas canvas;
    private final Geometry geometry;
    private final int scrollbarWidth;
    private final Paint fillPaint = new Paint();

    public static final class Geometry {
        final int areaWidth, areaHeight, leftMargin, topMargin;

        /** the screen's size is not needed to paint a page area */
        public Geometry(int screenWidth, int screenHeight, int areaWidth, int areaHeight, int leftMargin, int topMargin) {
            this.areaWidth = areaWidth;
            this.areaHeight = areaHeight;
            this.leftMargin = leftMargin;
            this.topMargin = topMargin;
        }
    }

    public ZLAndroidPaintContext(Context context, Canvas canvas, Geometry geometry, int scrollbarWidth) {
        this.canvas = canvas;
        this.geometry = geometry;
        this.scrollbarWidth = scrollbarWidth;
        fillPaint.setStyle(Paint.Style.FILL);
    }

    public Canvas getCanvas() {
        return canvas;
    }

    @Override
    public int getWidth() {
        return geometry.areaWidth - scrollbarWidth;
    }

    @Override
    public int getHeight() {
        return geometry.areaHeight;
    }

    @Override
    public int getMarginLeft() {
        return geometry.leftMargin;
    }

    @Override
    public int getMarginTop() {
        return geometry.topMargin;
    }

    public void drawBitmap(Bitmap bitmap, float x, float y, Paint paint) {
        canvas.drawBitmap(bitmap, geometry.leftMargin + x, geometry.topMargin + y, paint);
    }

    @Override
    public void clear(ZLColor color) {
        canvas.drawColor(color.intValue());
    }

    @Override
    public void setFillColor(ZLColor color, int alpha) {
        fillPaint.setColor(color.intValue());
        fillPaint.setAlpha(alpha);
    }

    @Override
    public void fillRectangle(int x0, int y0, int x1, int y1) {
        canvas.drawRect(Math.min(x0, x1), Math.min(y0, y1), Math.max(x0, x1) + 1, Math.max(y0, y1) + 1, fillPaint);
    }

    @Override
    public void fillPolygon(int[] xs, int[] ys) {
        Path path = new Path();
        path.moveTo(xs[0], ys[0]);
        for (int i = 1; i < xs.length; i++) {
            path.lineTo(xs[i], ys[i]);
        }
        path.close();
        canvas.drawPath(path, fillPaint);
    }
}
