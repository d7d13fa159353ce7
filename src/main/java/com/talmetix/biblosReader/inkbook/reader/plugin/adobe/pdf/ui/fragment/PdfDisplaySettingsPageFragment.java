/*
 * PDF page display panel that differs from the generic page settings fragment only in the layout
 * it inflates. Its Builder is the second entry PdfDocumentFragment lists.
 */
package com.talmetix.biblosReader.inkbook.reader.plugin.adobe.pdf.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talmetix.biblosReader.R;
import com.talmetix.biblosReader.inkbook.reader.ui.fragment.DisplaySettingsPageFragment;

public class PdfDisplaySettingsPageFragment extends DisplaySettingsPageFragment {
    public static class Builder extends DisplaySettingsPageFragment.BaseBuilder<PdfDisplaySettingsPageFragment> {

        public Builder(Context context) {
            super(context);
        }
    }

    @Override
    protected View onCreatePluginView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without being attached to the container and is returned to the base
        // class.
        return inflater.inflate(R.layout.fragment_display_settings_page_pdf, container, false);
    }
}
