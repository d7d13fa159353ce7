/*
 * Shows a page-number keypad dialog in which digit buttons and a delete button edit the current
 * page field, and OK reports the typed number to a listener. Every constructor builds the view,
 * and setPage then seeds the stored page and the upper bound count. The OK handler compares the
 * typed value with the stored page. getPage falls back to the stored page when the field is empty,
 * so the listener never receives an empty entry.
 */
package com.talmetix.android.shared.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;

import com.talmetix.android.shared.R;

public class NumberDialog extends Dialog {

    public static final String TAG = NumberDialog.class.getSimpleName();
    /**
     * Page last given to setPage; OK only notifies the listener when the typed page differs from
     * it.
     */
    private int page = 0;
    /**
     * Upper bound for typed pages; while it stays 0, any entry above 0 is rejected.
     */
    private int count = 0;
    private OnNumberDialogListener onNumberDialogListener = null;

    public NumberDialog(Context context) {
        super(context);
        onCreateView(context);
    }

    public NumberDialog(Context context, int themeResId) {
        super(context, themeResId);
        onCreateView(context);
    }

    protected NumberDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        onCreateView(context);
    }

    private void onCreateView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_dialog_page_number, null);
        final TextView currentPageView = (TextView) view.findViewById(R.id.current_page);
        final TextView pageCountView = (TextView) view.findViewById(R.id.page_count);

        View deleteView = view.findViewById(R.id.button_delete);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String page = currentPageView.getText().toString();
                if (!TextUtils.isEmpty(page)) {
                    // Removes the last digit; the field may become empty, which getPage treats as
                    // the stored page.
                    page = page.substring(0, page.length() - 1);
                    currentPageView.setText(page);
                }
            }
        });

        View okView = view.findViewById(R.id.button_ok);
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getPage() != NumberDialog.this.page && onNumberDialogListener != null) {
                    onNumberDialogListener.onPageChanged(getPage());
                }
                dismiss();
            }
        });

        GridLayout buttonsLayout = (GridLayout) view.findViewById(R.id.buttons);
        for (int i = 0; i < buttonsLayout.getChildCount(); i++) {
            View child = buttonsLayout.getChildAt(i);
            // Only tagged buttons act as digit keys, and the tag's text is the digit that gets
            // appended.
            if (child instanceof Button && child.getTag() != null) {
                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Appends to the text already shown, so with page 4 shown, pressing 2
                        // gives 42; with count 120 and text 12, pressing 3 gives 123, which
                        // exceeds count and is dropped.
                        String page = currentPageView.getText() + v.getTag().toString();
                        Integer pageNo = new Integer(page);
                        if (pageNo <= count) {
                            // Printing the parsed value drops leading zeros: text 0 plus digit 5
                            // shows 5.
                            currentPageView.setText(pageNo.toString());
                        }
                    }
                });
            }
        }

        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);

    }

    public void setPage(int page, int count) {
        this.page = page;
        this.count = count;
        // Lookup on the dialog works because the constructor has already set the content view.
        TextView currentPage = (TextView) findViewById(R.id.current_page);
        TextView pageCount = (TextView) findViewById(R.id.page_count);
        currentPage.setText(String.valueOf(page));
        pageCount.setText(String.valueOf(count));
    }

    private int getPage() {
        TextView currentPage = (TextView) findViewById(R.id.current_page);
        if (TextUtils.isEmpty(currentPage.getText())) {
            return this.page;
        } else {
            return new Integer(currentPage.getText().toString());
        }
    }

    public void setOnNumberDialogListener(OnNumberDialogListener onNumberDialogListener) {
        this.onNumberDialogListener = onNumberDialogListener;
    }

    public interface OnNumberDialogListener {
        void onPageChanged(int page);
    }
}
