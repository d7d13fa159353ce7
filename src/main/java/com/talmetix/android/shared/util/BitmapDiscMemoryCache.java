/*
 * Keeps bitmaps in two levels, an in-memory cache and a disk LRU cache, under one key per image.
 * initialize has to run before get returns an instance, and get returns null until it does; any
 * later initialize call is ignored. write and read normalise the key the same way. write stores
 * the bitmap at both levels, and read checks memory first and then disk.
 */
package com.talmetix.android.shared.util;

import android.graphics.Bitmap;

import java.io.File;

public class BitmapDiscMemoryCache {
    public static final String TAG = BitmapDiscMemoryCache.class.getSimpleName();

    private static BitmapDiscMemoryCache _instance = null;

    private BitmapMemoryCache bitmapMemoryCache = null;

    private BitmapDiskCache bitmapDiskCache = null;

    private BitmapDiscMemoryCache()
    {
    }

    private BitmapDiscMemoryCache(int memorySize, int diskSize, File cacheDirectory) throws Exception {
        // Sizes are given in megabytes, so a memorySize of 4 becomes 4 * 1024 * 1024 = 4194304
        // bytes.
        bitmapMemoryCache = new BitmapMemoryCache(memorySize * 1024 * 1024);
        bitmapDiskCache = new BitmapDiskCache(cacheDirectory, diskSize * 1024 * 1024);
    }

    public static void initialize(int memorySize, int diskSize, File cacheDirectory) throws Exception {
        if(_instance == null) {
            _instance = new BitmapDiscMemoryCache(memorySize, diskSize, cacheDirectory);
        }
    }

    public static BitmapDiscMemoryCache get(){
        return _instance;
    }

    private String unifyKey(String key)
    {
        key = key.replaceAll(":", "_");
        key = key.replaceAll(" ", "_");
        key = key.replaceAll("/", "-");
        return  key.toLowerCase();
    }

    public void write(String key, Bitmap bitmap){
        key = unifyKey(key);
        // An entry that is already in memory is left as it is and not replaced.
        if(!bitmapMemoryCache.contains(key)){
            bitmapMemoryCache.put(key, bitmap);
        }

        try {
            if(!bitmapDiskCache.contains(key)){
                bitmapDiskCache.put(key, bitmap);
            }
        } catch (Exception e) {
            // Disk errors are only printed, so the bitmap stays cached in memory.
            e.printStackTrace();
        }
    }

    public Bitmap read(String key){
        key = unifyKey(key);
        if(bitmapMemoryCache.contains(key)){
            return bitmapMemoryCache.get(key);
        }

        try {
            if(bitmapDiskCache.contains(key)){
                // A bitmap found on disk is returned but is not copied back into memory.
                return bitmapDiskCache.get(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
