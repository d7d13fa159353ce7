/*
 * Shows a keypad dialog for choosing a page number: the builder stores the page count and the
 * current page, and the view starts with the current page in the display. Digit keys append to it
 * and a delete key removes the last digit. Pressing OK reports the chosen page to a listener found
 * at attach time, only when it differs from the starting page, and then closes the dialog.
 */
package com.talmetix.android.shared.ui.fragment.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.gridlayout.widget.GridLayout;

import com.talmetix.android.shared.R;
import com.talmetix.android.shared.ui.fragment.BaseDialogFragment;

public class PageNumberDialogFragment extends BaseDialogFragment {
    public interface OnPageNumberDialogFragmentListener {
        void onPageChoosed(int chosenPage);
    }

    public static class Builder extends BaseDialogFragment.Builder<PageNumberDialogFragment> {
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

    public static String TAG = PageNumberDialogFragment.class.getSimpleName();

    private OnPageNumberDialogFragmentListener onPageNumberDialogFragmentListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_dialog_page_number, container, false);

        final TextView currentPage = (TextView) view.findViewById(R.id.current_page);
        TextView pageCount = (TextView) view.findViewById(R.id.page_count);

        // Upper bound for typed pages; digit presses that would go past it are ignored.
        final int temp = getArguments().getInt(Builder.KEY_PAGE_COUNT);
        currentPage.setText(String.valueOf(getArguments().getInt(Builder.KEY_CURRENT_PAGE)));
        pageCount.setText(String.valueOf(temp));

        view.findViewById(R.id.button_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sCurrentPage = currentPage.getText().toString();

                if (!TextUtils.isEmpty(sCurrentPage)) {
                    // Drops the last digit, e.g. 12 becomes 1; on empty text nothing happens, and
                    // clearing every digit leaves an empty display that getPage treats as the
                    // starting page.
                    sCurrentPage = sCurrentPage.substring(0, sCurrentPage.length() - 1);
                    currentPage.setText(sCurrentPage);
                }
            }
        });

        view.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares against the starting page, so OK on an unchanged or empty display only
                // dismisses.
                if (getPage() != getArguments().getInt(Builder.KEY_CURRENT_PAGE)) {
                    onPageNumberDialogFragmentListener.onPageChoosed(getPage());
                }

                dismiss();
            }
        });

        GridLayout buttons = (GridLayout) view.findViewById(R.id.buttons);
        for(int i = 0; i < buttons.getChildCount(); i++) {
            View child = buttons.getChildAt(i);

            // Only Buttons in the grid that carry a tag get a digit handler; the tag text is what
            // gets appended.
            if (child instanceof Button && (child.getTag() != null)) {
                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Digits append to the shown text, which starts as the current page: with
                        // current page 1 and 20 pages, pressing 2 gives 12, which is kept, then
                        // pressing 3 gives 123, which is over 20, so the display stays at 12.
                        String sCurrentPage = currentPage.getText() + v.getTag().toString();

                        Integer iCurrentPage = new Integer(sCurrentPage);
                        if (iCurrentPage <= temp) {
                            // Writing back the parsed number drops leading zeros, so pressing 0
                            // then 5 on an empty display shows 5.
                            currentPage.setText(iCurrentPage.toString());
                        }
                    }
                });
            }
        }

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The listener comes from the target fragment first, then the parent fragment, then the
        // attaching context, and must implement OnPageNumberDialogFragmentListener or attach fails
        // with ClassCastException.
        Object parent = getTargetFragment() != null ? getTargetFragment() : getParentFragment() != null ? getParentFragment() : context;
        try {
            onPageNumberDialogFragmentListener = (OnPageNumberDialogFragmentListener) parent;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement PageNumberDialogFragment.OnPageNumberDialogFragmentListener");
        }
    }

    private int getPage() {
        TextView currentPage = (TextView) getView().findViewById(R.id.current_page);

        // An empty display falls back to the starting page passed through the builder.
        if (TextUtils.isEmpty(currentPage.getText())) {
            return getArguments().getInt(Builder.KEY_CURRENT_PAGE);
        }

        return new Integer(currentPage.getText().toString());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
