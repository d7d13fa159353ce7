/*
 * Extends the AppCompat search field with an always-expanded, padding-free look and its own
 * listeners. When suggestions are enabled, typing or gaining focus rebuilds a suggestions adapter
 * from the searchable info and the current text. The dropdown is shown only when that adapter has
 * more than one row. Clearing with the close button, or pressing GO on an empty field, starts the
 * searchable activity with a plain ACTION_SEARCH intent. The keyboard is hidden on focus loss and
 * on editor actions.
 */
package com.talmetix.android.shared.ui.widget;

import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.MatrixCursor;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.talmetix.android.shared.R;
import com.talmetix.android.shared.ui.adapter.SearchSuggestionsAdapter;

public class SearchView extends androidx.appcompat.widget.SearchView {

    /**
     * Used by suggestion building and search intents. It stays null until setSearchableInfo is
     * called, and while it is null sentEvent does nothing.
     */
    private SearchableInfo searchable = null;
    private boolean searchSuggestEnabled = false;

    public SearchView(Context context) {
        super(context);

        commonConstructor();
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init_attribute(context, attrs);
        commonConstructor();
    }

    public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init_attribute(context, attrs);
        commonConstructor();

    }

    private void init_attribute(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.SearchView);

        searchSuggestEnabled = a.getBoolean(R.styleable.SearchView_searchSuggestEnabled, false);

        a.recycle();
    }

    public boolean isSearchSuggestEnabled() {
        return searchSuggestEnabled;
    }

    public void setSearchSuggestEnabled(boolean searchSuggestEnabled) {
        this.searchSuggestEnabled = searchSuggestEnabled;
    }

    /**
     * Listeners are installed once here. replaceQuery reinstalls the query listener after a silent
     * update.
     */
    private void commonConstructor() {
        setIconifiedByDefault(false);
        setFocusable(false);
        setClickable(false);

        setPadding(0, 0, 0,0);
        setScrollContainer(false);

        setBackgroundResource(R.drawable.search_view_style);

        setOnQueryTextListener(new OnQueryTextListenerInternal());
        setOnSuggestionListener(new OnSuggestionListenerInternal());

        SearchAutoComplete searchAutoComplete = getSearchAutoComplete();
        searchAutoComplete.setOnFocusChangeListener(new OnFocusChangeListenerInternal());
        searchAutoComplete.setOnEditorActionListener(new OnEditorActionListenerInternal());

        findViewById(R.id.search_close_btn).setOnClickListener(new OnCloseButtonListenerInternal());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        LinearLayout frame = findViewById(R.id.search_edit_frame);
        // Runs after attach because this view has layout params only from then on. The inner frame
        // loses its margins and takes this view's layout height.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)frame.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, 0);
        layoutParams.height = getLayoutParams().height;

        frame.setLayoutParams(layoutParams);
    }

    public void replaceQuery(CharSequence query) {
        // Removing the listener first keeps setQuery from rebuilding suggestions. Submit is false,
        // so no search is started.
        setOnQueryTextListener(null);
        setQuery(query, false);
        setOnQueryTextListener(new OnQueryTextListenerInternal());
    }

    @Override
    public void setSearchableInfo(SearchableInfo searchable) {
        this.searchable = searchable;

        super.setSearchableInfo(searchable);
    }

    @Override
    public void setSuggestionsAdapter(CursorAdapter adapter) {
        // A cursor with zero or one row is dropped and the dropdown is closed. With two or more
        // rows the dropdown opens at once.
        if (adapter.getCount() > 1) {
            super.setSuggestionsAdapter(adapter);
            getSearchAutoComplete().showDropDown();
        }
        else {
            super.setSuggestionsAdapter(null);
            getSearchAutoComplete().dismissDropDown();
        }
    }

    protected SearchAutoComplete getSearchAutoComplete() {
        return findViewById(R.id.search_src_text);
    }

    private void sentEvent() {
        if (searchable != null) {
            Intent intent = new Intent(Intent.ACTION_SEARCH);
            // NEW_TASK allows starting from a context that is not an activity. The intent names
            // only the target activity and carries no query extra.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(searchable.getSearchActivity());
            getContext().startActivity(intent);
        }
    }

    class OnCloseButtonListenerInternal implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Clears the text without building suggestions, then sends the search event.
            replaceQuery("");
            sentEvent();
        }
    }

    class OnQueryTextListenerInternal implements OnQueryTextListener {
        @Override
        public boolean onQueryTextSubmit(String query) {

            // Focus is dropped, and returning false lets the superclass carry on with its normal
            // submit handling.
            clearFocus();
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {

            // Empty text is consumed without building suggestions.
            if (TextUtils.isEmpty(newText))
                return true;

            if (searchSuggestEnabled && !TextUtils.isEmpty(newText))
            {
                SearchSuggestionsAdapter.Builder builder =  new SearchSuggestionsAdapter.Builder(getContext());
                setSuggestionsAdapter(builder.build(searchable, newText));

                return true;
            }

            return false;
        }
    }

    class OnSuggestionListenerInternal implements OnSuggestionListener {

        @Override
        public boolean onSuggestionSelect(int position) {
            // Row 0 is treated apart: selecting it keeps focus, while selecting any other row
            // drops it. The event counts as handled whenever suggestions are enabled.
            if (searchSuggestEnabled)
            {
                if (position != 0) {
                    clearFocus();
                }

                return true;
            }
            return false;
        }

        @Override
        public boolean onSuggestionClick(int position) {
            if (searchSuggestEnabled) {
                // Only rows after 0 are handled here. Column 1 of the chosen row becomes the query
                // text and is submitted.
                if (position != 0) {
                    clearFocus();

                    MatrixCursor matrixCursor = (MatrixCursor) getSuggestionsAdapter().getItem(position);
                    setQuery(matrixCursor.getString(1), true);

                    return true;
                }
            }
            return false;
        }
    }

    class OnEditorActionListenerInternal implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // A non-empty query is submitted, which also hides the keyboard. On GO with an empty
            // field, focus is cleared, a search event is sent and the keyboard is hidden; returning
            // false leaves default handling in place.
            if (!TextUtils.isEmpty(v.getText())) {
                setQuery(v.getText(), true);
                return true;
            }
            if (actionId == EditorInfo.IME_ACTION_GO) {
                if (TextUtils.isEmpty(v.getText())) {
                    clearFocus();
                    sentEvent();
                }

                InputMethodManager mgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                View view = getSearchAutoComplete();
                mgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            return false;
        }
    }

    class OnFocusChangeListenerInternal implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean b) {
            // When focus is gained and suggestions are enabled, they are rebuilt for the current
            // query, which may be empty. When focus is lost the keyboard is hidden.
            if (b) {
                if (searchSuggestEnabled) {
                    SearchSuggestionsAdapter.Builder builder = new SearchSuggestionsAdapter.Builder(getContext());
                    setSuggestionsAdapter(builder.build(searchable, getQuery().toString()));
                }
            }
            else
            {
                InputMethodManager mgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.hideSoftInputFromWindow(getWindowToken(), 0);
            }
        }
    }


}
