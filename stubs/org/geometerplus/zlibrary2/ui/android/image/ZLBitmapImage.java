/*
 * Stand-in for the text engine's bitmap image (the engine itself is not in this project).
 */
package org.geometerplus.zlibrary2.ui.android.image;

import android.graphics.Bitmap;

import org.geometerplus.zlibrary2.core.image.ZLImage;

public class ZLBitmapImage implements ZLImage {
    private final Bitmap bitmap;

    public ZLBitmapImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
