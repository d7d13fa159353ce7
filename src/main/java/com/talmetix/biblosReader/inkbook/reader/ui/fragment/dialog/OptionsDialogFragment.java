/*
 * Lists the items of a menu resource in a dialog and reports the chosen item's id to the host,
 * with a back arrow in the header that reports ID_OPTION_BACK instead. onAttach binds the host
 * context as the listener, onCreate inflates the menu resource named by KEY_MENU_RES into a
 * MenuAdapter, and the content view lets the activity prepare that menu before listing it. Each
 * click, item or back, reports once and then dismisses.
 */
package com.talmetix.biblosReader.inkbook.reader.ui.fragment.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.talmetix.android.shared.ui.adapter.MenuAdapter;
import com.talmetix.biblosReader.R;
import com.talmetix.biblosReader.inkbook.reader.ui.widget.PopupMenuListView;

public class OptionsDialogFragment extends InkReaderBaseDialogFragment {
    public static final String TAG = OptionsDialogFragment.class.getName();

    /**
     * Negative id sent to the listener when the header's back arrow is pressed, as opposed to the
     * adapter item ids sent by list clicks.
     */
    public static final int ID_OPTION_BACK = -100;

    private OnOptionsDialogFragmentListener onOptionsDialogFragmentListener;
    private MenuAdapter menuAdapter;

    public static class Builder extends InkReaderBaseDialogFragment.Builder<OptionsDialogFragment> {
        public static final String TAG = Builder.class.getName();

        public static final String KEY_MENU_RES = TAG + ".key_menu_res";

        public Builder(Context context) {
            super(context);
            getBundle().putString(KEY_TITLE, getContext().getString(R.string.biblos_options_dialog_title));
        }
    }

    public interface OnOptionsDialogFragmentListener {
        void onOptionClick(int id);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PopupMenuListView listView = new PopupMenuListView(getContext());
        // The activity gets the same chance to show, hide or change items as with its own options
        // menu, and the adapter is invalidated afterwards so the list is built from the prepared
        // menu.
        getActivity().onPrepareOptionsMenu(menuAdapter.getMenu());
        menuAdapter.invalidate();
        listView.setAdapter(menuAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's long item id is narrowed to int and handed on as the option id.
                onOptionsDialogFragmentListener.onOptionClick((int) id);
                dismiss();
            }
        });
        return listView;
    }

    @Override
    protected String getBuildTag() {
        return TAG;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The icon view comes from the base dialog's layout; here it is turned into a visible back
        // arrow.
        ImageButton imageButton = (ImageButton) view.findViewById(R.id.ink_reader_base_dialog_fragment_icon);
        imageButton.setImageResource(R.drawable.ic_button_left);

        imageButton.setVisibility(View.VISIBLE);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsDialogFragmentListener.onOptionClick(ID_OPTION_BACK);
                dismiss();
            }
        });

        imageButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        menuAdapter = new MenuAdapter(getContext());
        menuAdapter.inflate(getArguments().getInt(Builder.KEY_MENU_RES));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The listener is always the host context, even when shown from a fragment; a host
            // without the interface fails attachment with a ClassCastException.
            onOptionsDialogFragmentListener = (OnOptionsDialogFragmentListener) context;
        } catch (ClassCastException exception) {
            throw new ClassCastException(context.toString() + " must implement OptionsDialogFragment.OnOptionsDialogFragmentListener");
        }
    }

    @Override
    public void onResume() {
        Window window = getDialog().getWindow();
        // Set layout
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Wrapping the width lets the dialog shrink to the width of its menu list.
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        // Call super onResume after sizing
        super.onResume();

    }
}
