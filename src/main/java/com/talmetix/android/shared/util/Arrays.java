/*
 * Static helpers for object arrays: a linear search that compares with equals, and a copy of
 * varargs into a new, growable ArrayList.
 */
package com.talmetix.android.shared.util;

import com.talmetix.android.shared.base.Preconditions;

import java.util.ArrayList;
import java.util.List;

public class Arrays {
    public static <T> boolean contains(T[] array, T value){
        Preconditions.checkNotNull(array);
        Preconditions.checkNotNull(value);
        for (int i = 0; i < array.length; i++) {
            // equals is called on each element, so a null element reached before a match throws
            // NullPointerException.
            if(array[i].equals(value))return true;
        }

        return false;
    }

    public static <T> List<T> asList(T... array){
        Preconditions.checkNotNull(array);
        List<T> list = new ArrayList<T>(array.length);
        for (int i = 0; i < array.length; i++) {
            list.add(array[i]);
        }

        return list;
    }
}
