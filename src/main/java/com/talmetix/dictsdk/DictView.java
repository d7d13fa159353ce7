/*
 * Builds the dictionary popup from a result broadcast and adds it to the builder's container. One
 * constructor fills it from a successful reply with primary languages, secondary languages and
 * their translations. The other fills it from an error reply that only lists the available
 * languages and shows a message. Editing the title or choosing another primary language writes
 * into the shared builder and calls DictSDK.show again, so each change starts a new search whose
 * reply replaces this view. The secondary spinner switches the translation shown, and the buttons
 * close the popup or open the dictionary app's activities.
 */
package com.talmetix.dictsdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import java.util.Arrays;
import java.util.Locale;

class DictView {

    /**
     * Lowercased language of the shown result, passed to the description activity.
     */
    private String searchLang;

    /**
     * The same builder object DictSDK holds; needUpdate reads it to repeat the search, and edits
     * here change it.
     */
    DictViewBuilder mBuilder;
    private ImageButton mShowDesc;
    private ImageButton mClose;
    private ImageButton mSettings;
    private EditText mTitle;
    private TextView mContent;

    private AppCompatSpinner mPrimarySpinn;
    private AppCompatSpinner mSecondarySpinn;

    /**
     * Spinner positions index these arrays directly: secondaryTranslations[i] is the translation
     * for secondaryLangs[i], and each spinner's adapter is built from its array in the same order.
     */
    private String[] primaryLangs;
    private String[] secondaryLangs;
    private String[] secondaryTranslations;

    private View rootView;

    private View.OnClickListener onCloseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Goes through the builder so its dismiss listener runs and its hidden flag is
            // updated.
            mBuilder.dismiss();
        }
    };

    private View.OnClickListener onShowDescListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the dictionary app's main activity with the current word and result language;
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the builder's context is not an
            // Activity.
            Intent intent = new Intent()
                    .setComponent(new ComponentName("com.talmetix.inkbook.inbookdictionary", "com.talmetix.inkbook.inbookdictionary.DictSearch.MainActivity"))
                    .putExtra("search", mBuilder.searchText.toLowerCase())
                    .putExtra("search_lang", searchLang)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mBuilder.context.startActivity(intent);
        }
    };

    private View.OnClickListener onShowSettings = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the dictionary app's handler activity in a new task, for the same context
            // reason as above.
            Intent intent = new Intent().setComponent(new ComponentName("com.talmetix.inkbook.inbookdictionary", "com.talmetix.inkbook.inbookdictionary.DictHandler.DictHandlerActivity"))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mBuilder.context.startActivity(intent);
        }
    };

    private AdapterView.OnItemSelectedListener onPrimarySpinSelect = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Stores the raw language code, not the localized label, and searches again with the
            // same word.
            mBuilder.searchLang = primaryLangs[position];
            DictSDK.show(mBuilder);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private AdapterView.OnItemSelectedListener onSecondarySpinSelect = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Inserts a space after each comma, so "a,b" is shown as "a, b".
            mContent.setText(secondaryTranslations[position].replace(",", ", "));
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Order matters: passData needs the views found by initView, and the root is attached only
     * after it is filled.
     */
    DictView(DictViewBuilder dictViewBuilder, Intent intent) {
        mBuilder = dictViewBuilder;
        initView(mBuilder.context);
        passData(intent);
        addView(rootView);
    }

    DictView(DictViewBuilder dictViewBuilder, Intent intent, String exception) {
        mBuilder = dictViewBuilder;
        initView(mBuilder.context);
        passDataWithError(intent, exception);
        addView(rootView);
    }

    /**
     * Inflated with no parent, so nothing is attached until addView.
     */
    private void initView(Context mContext) {
        rootView = View.inflate(mContext, R.layout.dict_view, null);

        mShowDesc = rootView.findViewById(R.id.widget_show_desc);
        mClose = rootView.findViewById(R.id.widget_close);
        mSettings = rootView.findViewById(R.id.widget_settings);
        mTitle = rootView.findViewById(R.id.widget_title);
        mContent = rootView.findViewById(R.id.widget_content);
        mPrimarySpinn = rootView.findViewById(R.id.primary_spinn);
        mSecondarySpinn = rootView.findViewById(R.id.secondary_spinn);
        mClose.setOnClickListener(onCloseListener);
        mShowDesc.setOnClickListener(onShowDescListener);
        mSettings.setOnClickListener(onShowSettings);
    }

    private void passData(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            //all languages
            primaryLangs = bundle.getStringArray("primaryLangs");
            // secondary languages
            secondaryLangs = bundle.getStringArray("secondaryLangs");
            // translation in secondary languages
            secondaryTranslations = bundle.getStringArray("secondaryTranslations");

            // The spinners show localized upper-case names, while the positions map back to the
            // raw codes in the arrays.
            mPrimarySpinn.setAdapter(new ArrayAdapter<>(mBuilder.context, android.R.layout.simple_list_item_1, convertToLocalized(primaryLangs)));
            mSecondarySpinn.setAdapter(new ArrayAdapter<>(mBuilder.context, android.R.layout.simple_list_item_1, convertToLocalized(secondaryLangs)));

            mSecondarySpinn.setOnItemSelectedListener(onSecondarySpinSelect);

            // Lowercased before it is looked up in primaryLangs.
            searchLang = bundle.getString("search_lang").toLowerCase();

            int searchLangIndex = Arrays.asList(primaryLangs).indexOf(searchLang);
            mPrimarySpinn.setSelection(searchLangIndex);

            // attach the listener later so the initial selection does not start a new search
            mPrimarySpinn.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPrimarySpinn.setOnItemSelectedListener(onPrimarySpinSelect);
                }
            }, 1000);
        }
        // Capitalizes the first letter and lowercases the rest, so "hELLO" becomes "Hello", and
        // writes that back into the builder.
        mBuilder.searchText = mBuilder.searchText.substring(0,1).toUpperCase() + mBuilder.searchText.substring(1).toLowerCase();
        mTitle.setText(mBuilder.searchText);
        // The watcher is added after setText, so filling the title does not start a search.
        mTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit stores the raw text and sends a new search at once; the pending count
                // in DictSDK means only the last reply is shown.
                mBuilder.searchText = s.toString();
                DictSDK.show(mBuilder);
            }
        });

        // getSelectedItem returns the localized label, so the description button is visible only
        // when that label equals "POLSKI"; with no selection the layout's visibility stays.
        if (mPrimarySpinn.getSelectedItem() != null)
        if (!mPrimarySpinn.getSelectedItem().equals("POLSKI")){
            mShowDesc.setVisibility(View.GONE);
        } else {
            mShowDesc.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Error variant: the languages come from "available_langs", and the secondary arrays are
     * empty, so no translation list is shown.
     */
    private void passDataWithError(Intent intent, String exception){
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            //all languages
            primaryLangs = bundle.getStringArray("available_langs");
            // secondary languages
            secondaryLangs = new String[]{};
            // translation in secondary languages
            secondaryTranslations = new String[]{};

            mPrimarySpinn.setAdapter(new ArrayAdapter<>(mBuilder.context, android.R.layout.simple_list_item_1, convertToLocalized(primaryLangs)));
            // A null adapter empties the secondary spinner, and no secondary listener is attached.
            mSecondarySpinn.setAdapter(null);

            searchLang = bundle.getString("search_lang").toLowerCase();

            int searchLangIndex = Arrays.asList(primaryLangs).indexOf(searchLang);
            mPrimarySpinn.setSelection(searchLangIndex);

            // attach the listener later so the initial selection does not start a new search
            mPrimarySpinn.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPrimarySpinn.setOnItemSelectedListener(onPrimarySpinSelect);
                }
            }, 1000);
        }


        // The guard is needed because substring(0,1) throws on an empty string.
        if (!mBuilder.searchText.equals("")) {
            mBuilder.searchText = mBuilder.searchText.substring(0,1).toUpperCase() + mBuilder.searchText.substring(1).toLowerCase();
            mTitle.setText(mBuilder.searchText);
        }
        mTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mBuilder.searchText = s.toString();
                DictSDK.show(mBuilder);
            }
        });

        // Messages are matched against DictGlobal's constants; any other message leaves the
        // content as the layout set it.
        if (exception.equals(DictGlobal.noDumps)){
            mContent.setText("No language dump available");
        } else if (exception.equals(DictGlobal.itemNotFound)){
            mContent.setText("Translation not found it this language. You can try find translation in other installed language");
        }

        if (mPrimarySpinn.getSelectedItem() != null)
            if (!mPrimarySpinn.getSelectedItem().equals("POLSKI")){
                mShowDesc.setVisibility(View.GONE);
            } else {
                mShowDesc.setVisibility(View.VISIBLE);
            }
    }

    private void addView(View root) {
        mBuilder.mContainer.addView(root);
    }

    /**
     * Detaches only this root and then clears the SDK's reference.
     */
    private void removeView(View root) {
        mBuilder.mContainer.removeView(root);
        DictSDK.removeWidget();
    }

    /**
     * The keyboard is hidden while rootView is still attached, because a detached view has no
     * window token; then every child of the container is removed, not just this view.
     */
    void forceRemove() {
        hideKeyboard();
        mBuilder.mContainer.removeAllViews();
        DictSDK.removeWidget();

    }

    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) mBuilder.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
    }

    /**
     * Turns each code into its language's own name, upper-cased, so "pl" becomes "POLSKI" and "en"
     * becomes "ENGLISH", keeping the array's length and order.
     */
    private String[] convertToLocalized(String[] languages){
        String[] localized = new String[languages.length];
        for (int i = 0; i < languages.length; i++){
            Locale locale = new Locale(languages[i]);
            localized[i] = locale.getDisplayName(locale).toUpperCase();
        }
        return localized;
    }
}
