/*
 * Font size picker that inflates the display-settings font size layout without its title and
 * stretches its row to the full display width. The value lives in the OptionGroup with id
 * ds_font_size, which the setter, getter and listener methods reach by id.
 */
package com.talmetix.biblosReader.inkbook.reader.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.talmetix.android.shared.ui.widget.OptionGroup;
import com.talmetix.biblosReader.R;

public class FontSizeView extends LinearLayout {
    public FontSizeView(Context context) {
        super(context);

        onCreateView(getContext());
    }

    public FontSizeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        onCreateView(getContext());
    }

    public FontSizeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        onCreateView(getContext());
    }

    public FontSizeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        onCreateView(getContext());
    }

    private void onCreateView(Context context) {
        inflate(context, R.layout.display_settings_font_size, this);
        findViewById(R.id.ds_font_size_title).setVisibility(View.GONE);

        // The context must be an AppCompatActivity or this cast fails; getWidth gives the default
        // display's width in pixels.
        Display screenDisplay   = ((AppCompatActivity) context).getWindowManager().getDefaultDisplay();

        LinearLayout linearLayout   = (LinearLayout) findViewById(R.id.ds_font_size_layout);
        // The row's parent in the inflated layout must be a FrameLayout for this cast to hold.
        FrameLayout.LayoutParams linearLayoutParams = (FrameLayout.LayoutParams) linearLayout.getLayoutParams();

        linearLayoutParams.width  = screenDisplay.getWidth();

        linearLayout.setLayoutParams(linearLayoutParams);
    }

    public void setFontSize(int asciiSize) {
        ((OptionGroup) findViewById(R.id.ds_font_size)).setValue(asciiSize);
    }

    public int getFontSize() {
        // Returns the data field of the selected option's TypedValue.
        return ((OptionGroup) findViewById(R.id.ds_font_size)).getValue().data;
    }

    public void setOnOptionChangeListener(OptionGroup.OnOptionChangeListener onOptionChangeListener) {
        ((OptionGroup) findViewById(R.id.ds_font_size)).setOnOptionChangeListener(onOptionChangeListener);
    }
}
