/*
 * Beginning and end page numbers unboxed from an Object array.
 */
package com.talmetix.android.adobe.rmsdk.dpdoc;

public class PageNumbers {
    private int _beginning;
    private int _end;

    private PageNumbers() {
        _beginning = 0;
        _end = 0;
    }

    /*package*/ PageNumbers(Object[] o) {
        // o[0] and o[1] must be boxed Integers. The private constructor gives 0 and 0.
        _beginning = (int) o[0];
        _end = (int) o[1];
    }


    public int getBeginning() {
        return _beginning;
    }

    public int getEnd() {
        return _end;
    }
}
