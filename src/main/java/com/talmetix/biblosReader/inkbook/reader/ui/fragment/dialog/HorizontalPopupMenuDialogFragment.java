/*
 * Shows the items of a menu resource as a horizontal strip of bold text buttons in a small
 * floating dialog. The resource id travels in the arguments under "menuRes", set by
 * Builder.setMenuRes. onCreate inflates it into a MenuAdapter, and onCreateView wraps that adapter
 * in MenuAdapterRecycleView on a horizontal RecyclerView. Taps go to the host activity's
 * PopupMenu.OnMenuItemClickListener, which onAttach captures. createView builds the same strip
 * outside any dialog, for a caller that supplies its own resource and listener.
 */
package com.talmetix.biblosReader.inkbook.reader.ui.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talmetix.android.shared.ui.adapter.MenuAdapter;
import com.talmetix.android.shared.ui.fragment.BaseDialogFragment;

public class HorizontalPopupMenuDialogFragment extends BaseDialogFragment {

    public static final String TAG = HorizontalPopupMenuDialogFragment.class.getSimpleName();

    private MenuAdapter menuAdapter;
    private PopupMenu.OnMenuItemClickListener onMenuItemClickListener;

    @Override
    protected String getBuildTag() {
        return TAG;
    }

    public static class Builder extends BaseDialogFragment.Builder<HorizontalPopupMenuDialogFragment>{
        private static final String KEY_MENU_RES = "menuRes";

        public Builder(Context context){
            super(context);
        }

        /**
         * Stores the menu resource id that onCreate reads back; without this call, getInt returns
         * 0 there.
         */
        public HorizontalPopupMenuDialogFragment.Builder setMenuRes(int resID){
            getBundle().putInt(KEY_MENU_RES, resID);
            return this;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = new RecyclerView(getContext());

        ((RecyclerView)v).setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        ((RecyclerView)v).setAdapter(new MenuAdapterRecycleView(getContext(), menuAdapter, onMenuItemClickListener));

        Paint bck = new Paint();
        bck.setColor(Color.BLACK);
        bck.setAntiAlias(true);

        DashPathEffect mEffect = new DashPathEffect(new float[]{25, 25}, 0);
        bck.setPathEffect(mEffect);

        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        menuAdapter = new MenuAdapter(getContext());
        // Reads the literal key, which must stay equal to Builder.KEY_MENU_RES.
        menuAdapter.inflate(getArguments().getInt("menuRes"));
    }

    /**
     * Builds the same horizontal strip as onCreateView but without a fragment, using the given
     * resource and listener directly.
     */
    public static View createView(Context context, int resource, PopupMenu.OnMenuItemClickListener listener){

        MenuAdapter menuAdapter = new MenuAdapter(context);
        menuAdapter.inflate(resource);

        View v = new RecyclerView(context);

        ((RecyclerView)v).setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

        ((RecyclerView)v).setAdapter(new MenuAdapterRecycleView(context, menuAdapter, listener));

        Paint bck = new Paint();
        bck.setColor(Color.BLACK);
        bck.setAntiAlias(true);

        DashPathEffect mEffect = new DashPathEffect(new float[]{25, 25}, 0);
        bck.setPathEffect(mEffect);

        return v;
    }

    /**
     * Adapts the list-style MenuAdapter to RecyclerView: the item count, the items and the row
     * views all come from it. Each row's click is turned into an onMenuItemClick call with the
     * item at that row's position.
     */
    static class MenuAdapterRecycleView extends RecyclerView.Adapter<MenuAdapterRecycleView.ViewHolder>{

        private Context context;

        private  MenuAdapter adapter;
        private PopupMenu.OnMenuItemClickListener listener;

        public MenuAdapterRecycleView(Context context, MenuAdapter menuAdapter, PopupMenu.OnMenuItemClickListener onMenuItemClickListener){
            this.context = context;
            this.adapter = menuAdapter;
            this.listener = onMenuItemClickListener;
        }

        @Override
        public MenuAdapterRecycleView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v = MenuAdapter.createViewHolder(this.context, parent);

            // The cast expects MenuAdapter.createViewHolder to have inflated the row against the
            // RecyclerView parent, so that it carries RecyclerView layout params. The width then
            // becomes wrap content, so the rows sit side by side instead of each filling the
            // strip.
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) v.getLayoutParams();
            params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            v.setLayoutParams(params);

            // Return a new holder instance
            ViewHolder viewHolder = new ViewHolder(v);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(MenuAdapterRecycleView.ViewHolder viewHolder, int position) {
            MenuItem menuItem = adapter.getItem(position);
            TextView textView = viewHolder.itemView.findViewById(android.R.id.text1);

            // Every label is 20 sp bold, and a disabled menu item shows as a disabled text view.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            textView.setTypeface(Typeface.DEFAULT_BOLD);

            textView.setText(menuItem.getTitle());

            textView.setEnabled(menuItem.isEnabled());
        }

        @Override
        public int getItemCount() {
            return adapter.getCount();
        }

        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
        {
            public ViewHolder(View v){
                super(v);
                v.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Looks up the item by the holder's current adapter position, so the listener gets
                // the MenuItem shown in this row.
                listener.onMenuItemClick(adapter.getItem(getAdapterPosition()));
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Runs before onCreate and onCreateView, so the listener already exists when the
            // adapter is built; a host that does not implement the interface fails here with a
            // message that names it.
            onMenuItemClickListener = (PopupMenu.OnMenuItemClickListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement PopupMenu.OnMenuItemClickListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog result = super.onCreateDialog(savedInstanceState);

        Window windows = result.getWindow();
        // Not touch modal lets touches outside the dialog reach the window behind it, and with the
        // dim flag cleared that window stays undimmed.
        windows.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        windows.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        return  result;
    }

    @Override
    public void onResume() {
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Sizes the dialog window to its content, so it is only as large as the strip.
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        super.onResume();
    }
}
