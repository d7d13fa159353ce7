/*
 * Gives dialog fragments a common frame: a title read from the arguments, a close button that
 * dismisses the dialog, a hidden icon, and a content area that each subclass fills through
 * onCreateContentView.
 */
package com.talmetix.biblosReader.inkbook.reader.ui.fragment.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talmetix.android.shared.ui.fragment.BaseDialogFragment;
import com.talmetix.biblosReader.R;

public abstract class InkReaderBaseDialogFragment extends BaseDialogFragment {

    public static final String TAG = InkReaderBaseDialogFragment.class.getSimpleName();

    public static class Builder<T extends InkReaderBaseDialogFragment> extends BaseDialogFragment.Builder<T> {

        public static final String TAG = InkReaderBaseDialogFragment.Builder.class.getSimpleName();

        /**
         * Evaluates to "Builder.key_title", since getSimpleName of the nested class is "Builder".
         */
        public static final String KEY_TITLE = TAG + ".key_title";

        public Builder(Context context) {
            super(context);
        }
    }

    public abstract View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.ink_reader_base_dialog_fragment, container, false);

        ((TextView) view.findViewById(R.id.ink_reader_base_dialog_fragment_title)).setText(
                getArguments().getString(InkReaderBaseDialogFragment.Builder.KEY_TITLE));

        ((ImageButton) view.findViewById(R.id.ink_reader_base_dialog_fragment_close_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InkReaderBaseDialogFragment.this.dismiss();
            }
        });

        FrameLayout fl = view.findViewById(R.id.ink_reader_base_dialog_fragment_content) ;
        // The subclass view is added to the content frame here, so it must not already have a
        // parent, or addView throws IllegalStateException.
        fl.addView(onCreateContentView(inflater, fl, savedInstanceState));

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The icon is hidden once the view exists, so the frame is shown without it.
        view.findViewById(R.id.ink_reader_base_dialog_fragment_icon).setVisibility(View.GONE);
    }
}
