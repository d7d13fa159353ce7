package org.geometerplus.zlibrary2.ui.android.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.EnumMap;
import java.util.Map;

import org.geometerplus.zlibrary.core.view.ZLViewEnums;
import org.geometerplus.zlibrary2.ui.android.view.animation.BitmapManager;

/**
 * Keeps a bitmap of the current page and of its neighbours at the widget's page size; a missing
 * one is painted by the widget when it is asked for.
 */
class BitmapManagerImpl implements BitmapManager {
    private final ZLAndroidWidget widget;
    private final Map<ZLViewEnums.PageIndex, Bitmap> bitmaps = new EnumMap<>(ZLViewEnums.PageIndex.class);
    private int width;
    private int height;

    BitmapManagerImpl(ZLAndroidWidget widget) {
        this.widget = widget;
    }

    /** A new size drops every bitmap. */
    void setSize(int width, int height) {
        if (this.width != width || this.height != height) {
            this.width = width;
            this.height = height;
            reset();
        }
    }

    void reset() {
        bitmaps.clear();
    }

    void reset(ZLViewEnums.PageIndex index) {
        bitmaps.remove(index);
    }

    /** After a turn forward the next page's bitmap becomes the current one's, after a turn back the previous one's. */
    void shift(boolean forward) {
        if (forward) {
            bitmaps.put(ZLViewEnums.PageIndex.previous, bitmaps.remove(ZLViewEnums.PageIndex.current));
            bitmaps.put(ZLViewEnums.PageIndex.current, bitmaps.remove(ZLViewEnums.PageIndex.next));
        } else {
            bitmaps.put(ZLViewEnums.PageIndex.next, bitmaps.remove(ZLViewEnums.PageIndex.current));
            bitmaps.put(ZLViewEnums.PageIndex.current, bitmaps.remove(ZLViewEnums.PageIndex.previous));
        }
    }

    @Override
    public Bitmap getBitmap(ZLViewEnums.PageIndex index) {
        Bitmap bitmap = bitmaps.get(index);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
            widget.drawOnBitmap(bitmap, index);
            bitmaps.put(index, bitmap);
        }
        return bitmap;
    }

    @Override
    public void drawBitmap(Canvas canvas, int x, int y, ZLViewEnums.PageIndex index, Paint paint) {
        canvas.drawBitmap(getBitmap(index), x, y, paint);
    }
}
