/*
 * ViewPager whose height follows its tallest child on versions before Android 9, where the wrap is
 * computed by hand; from Android 9 on it measures as a plain ViewPager.
 */
package com.talmetix.biblosReader.inkbook.reader.ui.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class WrapContentHeightViewPager extends ViewPager {

    public WrapContentHeightViewPager(Context context) {
        super(context);
    }

    public WrapContentHeightViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec,
                             int heightMeasureSpec) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        Log.i("bibliosTest", "width = " + widthMeasureSpec + " height = " + heightMeasureSpec);

        // Each child is measured at the pager's width spec with unbounded height, and the largest
        // height is forced as an EXACTLY spec. Children 120 and 200 px tall give an exact height
        // of 200; with no children the height is 0.
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int h = child.getMeasuredHeight();
            if (h > maxHeight) maxHeight = h;
        }

        heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY);

        Log.i("bibliosTest", "width22 = " + widthMeasureSpec + " height = " + heightMeasureSpec);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
