/*
 * Page settings page that inflates the common page layout into the shared settings base and takes
 * its title from a string resource.
 */
package com.talmetix.biblosReader.inkbook.reader.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talmetix.biblosReader.R;

public class DisplaySettingsPageFragment extends DisplaySettingsBaseFragment {
    public static final String TAG = DisplaySettingsPageFragment.class.getSimpleName();

    public static class Builder extends BaseBuilder<DisplaySettingsPageFragment> {
        public Builder(Context context) {
            super(context);
        }
    }

    /**
     * Generic so that builders for subclasses of this fragment inherit the page title.
     */
    static public class BaseBuilder<T extends DisplaySettingsPageFragment> extends DisplaySettingsBaseFragment.Builder<T> {
        public BaseBuilder(Context context) {
            super(context);
        }

        @Override
        public String getTitle() {
            return getContext().getString(R.string.inkreader_display_settings_page);
        }
    }

    /**
     * Only inflation happens here; the base class binds the layout's tagged widgets to options
     * after the view is created.
     */
    @Override
    protected View onCreateMainView(LayoutInflater inflater,
                                    ViewGroup container,
                                    Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_display_settings_page_common, container, false);
    }
}
