package com.talmetix.android.shared.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

public class ContentLoadingProgressBar extends androidx.core.widget.ContentLoadingProgressBar {
    public ContentLoadingProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
