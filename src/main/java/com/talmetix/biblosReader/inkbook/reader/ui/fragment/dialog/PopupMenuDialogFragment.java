/*
 * Shows a menu resource as a list in a dialog that behaves like a popup menu: the screen behind
 * stays undimmed, touches outside pass through, and the width follows the widest item. onAttach
 * binds the host context as the menu item listener, onCreate inflates the resource from the
 * builder's menu key, and the view lets the activity prepare the menu before the list shows it.
 * Item clicks go to the host through the list view.
 */
package com.talmetix.biblosReader.inkbook.reader.ui.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.widget.PopupMenu;

import com.talmetix.android.shared.ui.adapter.MenuAdapter;
import com.talmetix.android.shared.ui.fragment.BaseDialogFragment;
import com.talmetix.biblosReader.inkbook.reader.ui.widget.PopupMenuListView;

public class PopupMenuDialogFragment extends BaseDialogFragment {
    public static final String TAG = PopupMenuDialogFragment.class.getSimpleName();

    private PopupMenu.OnMenuItemClickListener onMenuItemClickListener;
    private MenuAdapter menuAdapter;

    @Override
    public String getBuildTag() {
        return TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity can change the items as for its own options menu before the adapter is
        // invalidated and attached to the list.
        getActivity().onPrepareOptionsMenu(menuAdapter.getMenu());
        menuAdapter.invalidate();
        PopupMenuListView listView = new PopupMenuListView(getContext());
        listView.setAdapter(menuAdapter);
        listView.setOnMenuItemClickListener(onMenuItemClickListener);
        return listView;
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
            onMenuItemClickListener = (PopupMenu.OnMenuItemClickListener) context;
        } catch (ClassCastException exception) {
            throw new ClassCastException(context.toString() + " must implement PopupMenu.OnMenuItemClickListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        // FLAG_NOT_TOUCH_MODAL sends touches outside the dialog to the windows behind it, and
        // clearing the dim flag keeps the content behind fully visible.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        return dialog;
    }

    @Override
    public void onResume() {
        Window window = getDialog().getWindow();
        // Set size
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Width is the widest measured item plus a fixed 60, so it depends on the adapter built in
        // onCreate.
        layoutParams.width = PopupMenuListView.getWidestView(getContext(), menuAdapter) + 60;
        window.setAttributes(layoutParams);
        // Call super onResume after sizing
        super.onResume();
    }

    public static class Builder extends BaseDialogFragment.Builder<PopupMenuDialogFragment> {
        /**
         * Private, yet readable by the enclosing fragment in onCreate because it is a member of a
         * nested class; callers set it only through setMenuRes.
         */
        private static final String KEY_MENU_RES = "menuRes";

        public Builder(Context context) {
            super(context);
        }

        public Builder setMenuRes(int menuRes) {
            getBundle().putInt(KEY_MENU_RES, menuRes);
            return this;
        }
    }
}
