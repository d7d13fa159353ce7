/*
 * Stores bitmaps as JPEG data in a DiskLruCache that holds a single value per entry. put
 * compresses a bitmap into an editor and commits it. contains and get open a snapshot of the
 * entry, and get decodes that snapshot back into a Bitmap.
 */
package com.talmetix.android.shared.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BitmapDiskCache {

    private DiskLruCache diskLruCache = null;

    public BitmapDiskCache(File directory, int maxSize) throws Exception {
        // Application version 1 and one value per entry, so index 0 in put and get is that single
        // value.
        diskLruCache = DiskLruCache.open(directory, 1, 1, maxSize);
    }

    public boolean contains(String key) throws IOException {
        DiskLruCache.Snapshot snapshot = diskLruCache.get(key);

        if(snapshot == null) return false;

        // A snapshot holds open streams, so it is closed as soon as presence is known.
        snapshot.close();
        return true;
    }

    public void put(String key, Bitmap bitmap) throws Exception {
        if(diskLruCache != null){
            DiskLruCache.Editor editor = diskLruCache.edit(key);
            OutputStream stream = editor.newOutputStream(0);
            try {
                // Quality is 85 out of 100, and JPEG keeps no alpha channel.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, stream);
                stream.flush();
            } catch (Exception e) {
                // Abort discards the partial entry before the exception is rethrown, so commit
                // runs only after compression succeeds.
                editor.abort();
                throw e;
            } finally {
                stream.close();
            }
            editor.commit();
        }
    }

    public Bitmap get(String key) throws Exception {
        if(diskLruCache != null){
            DiskLruCache.Snapshot snapshot = diskLruCache.get(key);
            if(snapshot != null){
                InputStream inputStream = snapshot.getInputStream(0);
                // decodeStream returns null when the stored data cannot be decoded.
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                snapshot.close();
                return  bitmap;
            }
        }
        return null;
    }

}
