/*
 * Lets the reader type a page number on an on-screen keypad and reports it only when it differs
 * from the starting page. Arguments carry the page count, which caps any typed number, and the
 * current page, which is shown first and is the fallback when the field is cleared. Tagged grid
 * buttons append their tag as digits, the delete button drops the last character, and OK reports
 * the page through the listener bound in onAttach before dismissing.
 */
package com.talmetix.biblosReader.inkbook.reader.ui.fragment.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;

import com.talmetix.android.shared.ui.fragment.BaseDialogFragment;
import com.talmetix.biblosReader.R;

public class PageNumberDialogFragment extends BaseDialogFragment {
    public static String TAG = PageNumberDialogFragment.class.getSimpleName();

    private OnPageNumberDialogFragmentListener onPageNumberDialogFragmentListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ViewGroup content = (ViewGroup) inflater.inflate(R.layout.fragment_dialog_page_number, container, false);

        final TextView currentPageTextView = (TextView) content.findViewById(R.id.current_page);
        TextView pageCountTextView = (TextView) content.findViewById(R.id.page_count);

        // Upper bound checked on every digit press.
        final int maxValue = getArguments().getInt(Builder.KEY_PAGE_COUNT);

        currentPageTextView.setText(String.valueOf(getArguments().getInt(Builder.KEY_CURRENT_PAGE)));
        pageCountTextView.setText(String.valueOf(maxValue));

        content.findViewById(R.id.button_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = currentPageTextView.getText().toString();
                // Guard keeps substring from getting a negative end index on an empty field.
                if (TextUtils.isEmpty(number)) {
                    return;
                }
                number = number.substring(0, number.length() - 1);
                currentPageTextView.setText(number);
            }
        });

        content.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reporting is skipped when the chosen page equals the starting one, so OK on an
                // empty or unchanged field just closes the dialog.
                if (getPage() != getArguments().getInt(Builder.KEY_CURRENT_PAGE)) {
                    onPageNumberDialogFragmentListener.onPageChoosed(getPage());
                }
                dismiss();
            }
        });

        GridLayout gl = (GridLayout) content.findViewById(R.id.buttons);
        for (int ix = 0; ix < gl.getChildCount(); ix++) {
            View v = gl.getChildAt(ix);
            // Only buttons carrying a tag act as digit keys; other grid children keep their own
            // listeners.
            if (v instanceof Button && v.getTag() != null) {
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Example with a page count of 250: "12" plus tag "3" gives 123, which is
                        // shown; "25" plus "3" gives 253, above the count, so the text stays "25".
                        // Passing through Integer also drops leading zeros, so "0" then "7" shows
                        // "7".
                        String number = currentPageTextView.getText() + v.getTag().toString();
                        Integer integer = new Integer(number);

                        if (integer <= maxValue) {
                            currentPageTextView.setText(integer.toString());
                        }
                    }
                });
            }
        }
        return content;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Listener is the parent fragment when nested, otherwise the host context; anything not
        // implementing the interface fails attachment with a ClassCastException.
        Object bindedFragment = context;
        if (getParentFragment() != null) {
            bindedFragment = getParentFragment();
        }
        try {
            onPageNumberDialogFragmentListener = (OnPageNumberDialogFragmentListener) bindedFragment;
        } catch (ClassCastException exception) {
            throw new ClassCastException(context.toString() + " must implement PageNumberDialogFragment.OnPageNumberDialogFragmentListener");
        }
    }

    /**
     * Reads the page from the displayed text, falling back to the starting page when the field is
     * empty; it needs the fragment's view, so it is only called from click handlers.
     */
    private int getPage() {
        TextView currentPageTextView = (TextView) getView().findViewById(R.id.current_page);
        if (TextUtils.isEmpty(currentPageTextView.getText())) {
            return getArguments().getInt(Builder.KEY_CURRENT_PAGE);
        }
        return new Integer(currentPageTextView.getText().toString());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public interface OnPageNumberDialogFragmentListener {
        void onPageChoosed(int pageCount);
    }

    public static class Builder extends BaseDialogFragment.Builder<PageNumberDialogFragment> {
        /**
         * Both values are read with getInt, so a key that was never set yields 0.
         */
        public static final String KEY_PAGE_COUNT = "pageCount";
        public static final String KEY_CURRENT_PAGE = "currentPage";

        public Builder(Context context) {
            super(context);
        }

        public Builder setPageCount(int pageCount) {
            getBundle().putInt(KEY_PAGE_COUNT, pageCount);
            return this;
        }

        public Builder setCurrentPage(int currentPage) {
            getBundle().putInt(KEY_CURRENT_PAGE, currentPage);
            return this;
        }
    }
}
