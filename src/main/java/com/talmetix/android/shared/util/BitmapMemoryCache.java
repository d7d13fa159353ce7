package com.talmetix.android.shared.util;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

/**
 * Bitmaps kept least-recently-used first out, sized in bytes.
 */
public class BitmapMemoryCache extends LruCache<String, Bitmap> {
    public BitmapMemoryCache(int maxBytes) {
        super(maxBytes);
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        return bitmap.getByteCount();
    }

    public boolean contains(String key) {
        return get(key) != null;
    }
}
