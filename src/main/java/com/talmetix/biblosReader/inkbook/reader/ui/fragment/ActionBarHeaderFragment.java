/*
 * Builds a top action bar whose buttons come from a menu that the host activity fills, plus a
 * search view wired to the activity's searchable configuration. The menu is created in
 * onCreateView, and each item becomes a button whose view id equals the item id. That shared id is
 * how clicks, visibility and checked state are matched back to items. The host fills the menu when
 * the view is made and adjusts it on each resume, after which the buttons are synced to it. Clicks
 * flip checkable items, notify the host and close the activity's options menu.
 */
package com.talmetix.biblosReader.inkbook.reader.ui.fragment;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import androidx.appcompat.view.menu.MenuBuilder;

import com.talmetix.android.shared.ui.fragment.BaseFragment;
import com.talmetix.android.shared.ui.widget.SearchView;
import com.talmetix.biblosReader.R;

@Deprecated
public class ActionBarHeaderFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = ActionBarHeaderFragment.class.getSimpleName();

    public static class Builder extends BaseFragment.Builder<ActionBarHeaderFragment> {
        public static final String KEY_QUERY = "query";

        public Builder(Context context) {
            super(context);
        }
    }

    private OnActionBarHeaderFragmentListener onActionBarHeaderFragmentListener;
    private SearchableInfo searchableInfo = null;
    private SearchView searchView;
    private Menu menu;

    @Override
    public void onClick(View view) {
        // Relies on the button id being equal to the menu item id; for checkable items the menu
        // state is flipped first and the toggle button is then set to match, before the host is
        // told.
        MenuItem menuItem = menu.findItem(view.getId());
        if (menuItem.isCheckable()) {
            menuItem.setChecked(!menuItem.isChecked());
            ((ToggleButton) view).setChecked(menuItem.isChecked());
        }
        onActionBarHeaderFragmentListener.onMenuItemSelected(menuItem);
        getActivity().closeOptionsMenu();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_actionbar_header, container, false);

        RelativeLayout actionbar = (RelativeLayout) result.findViewById(R.id.actionbar_header);

        // The menu belongs to this fragment and is rebuilt whenever the view is created;
        // onViewCreated and onResume both read it, so they depend on this step having run.
        menu = new MenuBuilder(getContext());
        onActionBarHeaderFragmentListener.onCreateMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            View button;

            // Checkable items become icon-only toggle buttons (text cleared, size 0, icon as
            // background); the rest become transparent image buttons.
            if (menuItem.isCheckable()) {
                button = new ToggleButton(getContext());
                ((ToggleButton) button).setTextOff("");
                ((ToggleButton) button).setTextOn("");
                ((ToggleButton) button).setTextSize(0);
                ((ToggleButton) button).setBackground(menuItem.getIcon());
                ((ToggleButton) button).setChecked(menuItem.isChecked());
            } else {
                button = new ImageButton(getContext());
                button.setBackgroundColor(Color.TRANSPARENT);
                ((ImageButton) button).setImageDrawable(menuItem.getIcon());
            }

            button.setId(menuItem.getItemId());

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Buttons chain from right to left: the last item sits at the right edge and each
            // other item is placed left of the next one, so menu order reads left to right.
            if (i == menu.size() - 1) {
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            } else {
                params.addRule(RelativeLayout.LEFT_OF, menu.getItem(i + 1).getItemId());
            }

            params.addRule(RelativeLayout.CENTER_VERTICAL);

            button.setLayoutParams(params);
            // The insert position depends on the current child count, the menu size and i, e.g. a
            // layout with 2 children and a 3-item menu gives positions 0, 2 and 4.
            actionbar.addView(button, (actionbar.getChildCount() - menu.size()) + i + 1);
        }

        return result;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Touches that reach the root are consumed so they stop at the bar.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        searchView = (SearchView) view.findViewById(R.id.actionbar_header_searchview);

        SearchManager searchManager = (SearchManager) getContext().getSystemService(Context.SEARCH_SERVICE);
        // Search settings come from the hosting activity's searchable declaration.
        searchableInfo = searchManager.getSearchableInfo(getActivity().getComponentName());
        searchView.setSearchableInfo(searchableInfo);

        // Click listeners are attached here, once the buttons exist, by looking up each item's id
        // in the inflated view.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            view.findViewById(menuItem.getItemId()).setOnClickListener(this);
        }

        // A query passed through the builder is shown without being submitted.
        String query = getArguments().getString(Builder.KEY_QUERY);
        if (query != null) {
            searchView.setQuery(query, false);
        }
    }

    @Override
    public void onResume() {
        // The host adjusts the menu before every resume; each button then takes its item's
        // visibility, using GONE for hidden items, and toggle buttons copy the item's checked
        // state.
        onActionBarHeaderFragmentListener.onPrepareMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            View view = getView().findViewById(menuItem.getItemId());
            view.setVisibility(menuItem.isVisible() ? View.VISIBLE : View.GONE);
            if(menuItem.isCheckable()){
                ((ToggleButton)view).setChecked(menuItem.isChecked());
            }
        }
        super.onResume();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            onActionBarHeaderFragmentListener = (OnActionBarHeaderFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ActionBarHeaderFragment.OnActionBarHeaderFragmentListener");
        }
    }

    public interface OnActionBarHeaderFragmentListener {
        void onMenuItemSelected(MenuItem menuItem);

        void onCreateMenu(Menu menu);

        void onPrepareMenu(Menu menu);
    }

    /**
     * Returns the search view's text, or an empty string when that text is null or empty, so
     * callers never get null.
     */
    public String getSearchQuery(){
        CharSequence query = searchView.getQuery();
        if(TextUtils.isEmpty(query)){
            return "";
        } else {
            return query.toString();
        }

    }
}
