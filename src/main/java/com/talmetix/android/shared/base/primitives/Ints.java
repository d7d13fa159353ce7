package com.talmetix.android.shared.base.primitives;

import java.util.Collection;

public class Ints {
    public static int[] toArray(Collection<Integer> collection) {
        int[] array = new int[collection.size()];
        int i = 0;
        for (Integer value : collection) {
            array[i++] = value;
        }
        return array;
    }
}
