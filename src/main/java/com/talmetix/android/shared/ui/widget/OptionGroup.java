/*
 * Builds a radio group whose buttons come from two parallel resource arrays: one gives each
 * button's icon, the other gives the value stored as a TypedValue in the button's tag. Buttons are
 * created from the layout attributes during construction, or later through setDataFromResources,
 * which removes the old buttons first. The group registers itself as its own checked-change
 * listener and turns each check into an OnOptionChangeListener callback that carries the tag.
 * setValue and getValue map between tag values and the checked button.
 */
package com.talmetix.android.shared.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.talmetix.android.shared.R;

public class OptionGroup extends RadioGroup implements RadioGroup.OnCheckedChangeListener {

    /**
     * Resource ids of the icon and value arrays read from XML. A value of -1 means not set, and
     * then the constructor builds no buttons.
     */
    private int drawables = -1;
    private int values = -1;
    /**
     * Gap in pixels placed after every button except the last. It defaults to 10dp.
     */
    protected int layout_marginInternal = 0;

    private OnOptionChangeListener onOptionChangeListener = null;

    public OptionGroup(Context context)
    {
        super(context);

        commonConstructor();
    }

    public OptionGroup(Context context, AttributeSet attrs) {
        super(context, attrs);

        init_attribute(context, attrs);

        commonConstructor();
    }

    /**
     * Runs after the attributes are read, so a group inflated from XML is filled at once, while
     * one built in code stays empty until setDataFromResources. The listener is registered through
     * super because this class's own setOnCheckedChangeListener discards its argument.
     */
    private void commonConstructor()
    {
        if (values != -1 && drawables != -1)
            onCreateView(values, drawables);

        super.setOnCheckedChangeListener(this);
    }

    /**
     * Both arrays are required for XML use, and a missing one throws before the margin is read.
     * The 10dp default is converted to pixels with the display density, e.g. 20 pixels at density
     * 2.
     */
    protected void init_attribute(Context context, AttributeSet attrs)
    {
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.OptionGroup);

        drawables = a.getResourceId(R.styleable.OptionGroup_drawables, -1);
        if (drawables == -1)
            throw new RuntimeException("attr drawables is required");

        values = a.getResourceId(R.styleable.OptionGroup_values, -1);
        if (values == -1)
            throw new RuntimeException("attr values is required");

        int defaultValue = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        layout_marginInternal = a.getLayoutDimension(R.styleable.OptionGroup_layout_marginInternal, defaultValue);

        a.recycle();
    }

    /**
     * Creates one button per entry of the drawable array and pairs value entry i with drawable i
     * by index. Each button gets a freshly generated id so check() and findViewById can address
     * it.
     */
    protected void onCreateView(int values, int drawables) {
        TypedArray v = getContext().getResources().obtainTypedArray(values);
        TypedArray d = getContext().getResources().obtainTypedArray(drawables);

        for(int i = 0;i < d.length();i ++) {
            AppCompatRadioButton radioButton = new AppCompatRadioButton(getContext());

            radioButton.setButtonDrawable(d.getDrawable(i));
            radioButton.setBackground(getResources().getDrawable(R.drawable.selector));

            int id = View.generateViewId();
            radioButton.setId(id);

            LayoutParams layoutParams1 = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams1.gravity = Gravity.BOTTOM;
            // Only the gaps between buttons get a margin: three buttons yield two gaps, and the
            // last button sits flush with the end.
            if (i != d.length() - 1)
                layoutParams1.setMarginEnd(layout_marginInternal);

            radioButton.setLayoutParams(layoutParams1);
            radioButton.setGravity(Gravity.BOTTOM);

            TypedValue value = new TypedValue();
            // An entry with no value is tagged as TYPE_NULL, so setValue(TypedValue) with a
            // null-typed value can still match it.
            if (!v.getValue(i, value)) {
                value.type = TypedValue.TYPE_NULL;
            }

            // This tag is the value handed to listeners and returned by getValue.
            radioButton.setTag(value);

            addView(radioButton);
        }

        v.recycle();
        d.recycle();
    }

    public void setDataFromResources(int values, int drawables) {
        removeAllViews();

        onCreateView(values, drawables);
    }

    public void setOnOptionChangeListener(OnOptionChangeListener listener) {
        this.onOptionChangeListener = listener;
    }

    /**
     * Discards any listener passed in, which keeps the internal routing intact. Callers observe
     * changes through setOnOptionChangeListener instead.
     */
    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (onOptionChangeListener != null)
        {
            // checkedId is -1 when the group is cleared. findViewById then returns null and no
            // callback fires.
            RadioButton rb = group.findViewById(checkedId);
            if (rb != null)
                onOptionChangeListener.onOptionChanged(this, (TypedValue)rb.getTag());
        }
    }

    /**
     * Checks the first button whose tag matches value. A string tag matches when its text equals
     * the decimal text of value, e.g. 5 matches "5". Any other tag matches when its raw data
     * equals value, e.g. an integer 5. With no match the current selection stays as it is.
     */
    public void setValue(int value)
    {
        for (int i = 0;i < getInternalLayout().getChildCount();i ++)
        {
            View view = getInternalLayout().getChildAt(i);
            if (view instanceof RadioButton && view.getTag() != null && view.getTag() instanceof TypedValue)
            {
                TypedValue typedValue = (TypedValue)view.getTag();
                if ((typedValue.type == TypedValue.TYPE_STRING && TextUtils.equals(typedValue.string, String.valueOf(value)))
                    || (typedValue.type != TypedValue.TYPE_STRING && typedValue.data == value))
                {
                    check(view.getId());
                    return;
                }
            }
        }
    }

    /**
     * Matches only tags of the same type as typedValue. A null-typed tag matches on type alone,
     * decimal integers compare data, and strings compare text, with two null strings counting as
     * equal. Other types never match. The first match is checked and the scan stops.
     */
    public void setValue(TypedValue typedValue) {
        for (int i = 0;i < getInternalLayout().getChildCount();i ++)
        {
            View view = getInternalLayout().getChildAt(i);
            if (view instanceof RadioButton)
            {
                TypedValue typedValueChild = (TypedValue)view.getTag();

                if (typedValueChild.type == typedValue.type) {
                    switch (typedValueChild.type) {
                        case TypedValue.TYPE_NULL: {
                            check(view.getId());
                        }
                        return;
                        case TypedValue.TYPE_INT_DEC: {
                            if (typedValue.data == typedValueChild.data) {
                                check(view.getId());
                                return;
                            }
                        }
                        break;
                        case TypedValue.TYPE_STRING: {
                            if (typedValueChild.string == null && typedValue.string == null) {
                                check(view.getId());
                                return;
                            }
                            else {
                                if (typedValueChild.string != null && typedValue.string != null &&
                                        (typedValueChild.string).equals(typedValue.string)) {
                                    check(view.getId());
                                    return;
                                }
                            }
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Returns the checked button's tag, or null when the group reports -1 because nothing is
     * checked.
     */
    public TypedValue getValue()
    {
        if (getCheckedRadioButtonId() > -1)
        {
            RadioButton rb = findViewById(getCheckedRadioButtonId());
            return rb == null ? null : (TypedValue)rb.getTag();
        }

        return null;
    }

    public interface OnOptionChangeListener {
        void onOptionChanged(OptionGroup group, TypedValue value);
    }

    /**
     * Container that setValue searches. Subclasses that nest the buttons in another layout can
     * return that layout here.
     */
    protected ViewGroup getInternalLayout() {
        return this;
    }
}
