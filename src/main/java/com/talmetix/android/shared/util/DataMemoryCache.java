/*
 * A process-wide LruCache created once by initialize, with each entry counted as size 1 by
 * default. get returns null until initialize has run.
 */
package com.talmetix.android.shared.util;

import androidx.collection.LruCache;

public class DataMemoryCache<V, T> extends LruCache<V, T> {

    private static DataMemoryCache _instance;

    private DataMemoryCache(int maxSize){
        super(maxSize);
    }

    public static void initialize(int size)
    {
        if(_instance == null) {
            _instance = new DataMemoryCache(size);
        }
    }

    public static DataMemoryCache get(){
        return _instance;
    }
}
