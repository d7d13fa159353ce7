/*
 * 2D affine transform, identity by default, that flattens to six doubles.
 */
package com.talmetix.android.adobe.rmsdk.dpdoc;

public class Matrix {
    private double _scale_x = 1.0;
    private double _skew_x = 0;
    private double _translate_x = 0;
    private double _scale_y = 1.0;
    private double _skew_y = 0;
    private double _translate_y = 0;

    /**
     * Order is scale x, skew x, skew y, scale y, translate x, translate y, the same order
     * setValues reads, so the two round-trip. E.g. setScale(2) then setTranslate(10, 20) gives {2,
     * 0, 0, 2, 10, 20}.
     */
    public double[] toArray() {
        return new double[] { _scale_x, _skew_x, _skew_y, _scale_y, _translate_x, _translate_y };
    }

    /**
     * values needs at least six elements.
     */
    public void setValues(double[] values) {
        _scale_x = values[0];
        _skew_x = values[1];
        _skew_y = values[2];
        _scale_y = values[3];
        _translate_x = values[4];
        _translate_y = values[5];
    }

    public void setScale(double scale) {
        _scale_x = scale;
        _scale_y = scale;
    }

    /**
     * Reports the x scale only, which equals the y scale after setScale.
     */
    public double getScale() {
        return _scale_x;
    }

    public void setTranslate(double translate_x, double translate_y) {
        _translate_x = translate_x;
        _translate_y = translate_y;
    }
}
