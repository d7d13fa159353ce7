/*
 * Option group whose options are radio buttons in one vertical column, one button per entry of two
 * typed arrays. One array gives a font asset path, used both as the button's typeface and as its
 * stored value; the other gives the label. Buttons are made mutually exclusive by hand: checking
 * one unchecks all the buttons and then rechecks it under a guard flag, and the new checked id is
 * reported to the OptionGroup base.
 */
package com.talmetix.biblosReader.inkbook.reader.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.talmetix.android.shared.ui.widget.OptionGroup;
import com.talmetix.biblosReader.R;

public class FontFaceOptionGroup extends OptionGroup {
    public FontFaceOptionGroup(Context context) {
        super(context);
    }

    public FontFaceOptionGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ViewGroup getInternalLayout() {
        // The first child, which is the column built by onCreateView when nothing was added before
        // it.
        return (ViewGroup) getChildAt(0);
    }

    @Override
    protected void init_attribute(Context context, AttributeSet attrs) {
        super.init_attribute(context, attrs);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.FontFaceOptionGroup);

        // Read from the first FontFaceOptionGroup attribute; 3 when absent.
        column_count = array.getInt(0, 3);

        array.recycle();
    }

    /**
     * Set while buttons are unchecked and rechecked in code, so the listener calls this triggers
     * return without acting.
     */
    private boolean protectFromCheckedChange = false;

    private int column_count = 1;

    @Override
    protected void onCreateView(int optionValuesResId, int optionDescsResId) {
        final TypedArray    faQuoteFonts        = getContext().getResources().obtainTypedArray(optionValuesResId);
        final TypedArray    faQuoteFontLabels   = getContext().getResources().obtainTypedArray(optionDescsResId);

        LinearLayout frameLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, 0);
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        layoutParams.width = LayoutParams.MATCH_PARENT;

        frameLayout.setOrientation(LinearLayout.VERTICAL);
        frameLayout.setLayoutParams(layoutParams);

        // Both arrays are read by the same index, so the labels array needs at least as many
        // entries as the values array.
        for (int index = 0; index < faQuoteFonts.length(); index ++) {
            final AppCompatRadioButton button = new AppCompatRadioButton(getContext());

            try {
                // A font that can't be loaded is logged, and the button keeps its default
                // typeface.
                button.setTypeface(Typeface.createFromAsset(getContext().getAssets(), faQuoteFonts.getString(index)));
            } catch (Exception e) {
                e.printStackTrace();
            }

            button.setText(faQuoteFontLabels.getText(index));
            // Unique generated id, reported as the checked id when this button is selected.
            button.setId(generateViewId());
            layoutParams = new LinearLayout.LayoutParams(0, 0);
            layoutParams.height = LayoutParams.WRAP_CONTENT;
            layoutParams.width = LayoutParams.WRAP_CONTENT;
            button.setLayoutParams(layoutParams);
            TypedValue typedValue = new TypedValue();
            // The tag holds the raw option value; TYPE_NULL marks an entry that has no value.
            if (!faQuoteFonts.getValue(index, typedValue)) {
                typedValue.type = TypedValue.TYPE_NULL;
            }
            button.setTag (typedValue);

            button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if ( !protectFromCheckedChange ) {
                        // Only checking acts; unchecks, including the ones done in the loop below,
                        // are ignored.
                        if (isChecked) {
                            protectFromCheckedChange = true;
                            for (int index = 0; index < frameLayout.getChildCount(); index++) {
                                View child = frameLayout.getChildAt(index);
                                if (child instanceof AppCompatRadioButton) {
                                    ((RadioButton) child).setChecked(false);
                                }
                            }

                            // Restores the clicked button after the loop unchecked it along with
                            // the others.
                            buttonView.setChecked(isChecked);
                            protectFromCheckedChange = false;

                            // Reported after the guard is released, with the group as the source.
                            FontFaceOptionGroup.this.onCheckedChanged(FontFaceOptionGroup.this, buttonView.getId());
                        }
                    }
                }
            });

            frameLayout.addView(button);
        }

        addView(frameLayout);

        // Both arrays are recycled once every button is built.
        faQuoteFonts.recycle();
        faQuoteFontLabels.recycle();
    }
}
