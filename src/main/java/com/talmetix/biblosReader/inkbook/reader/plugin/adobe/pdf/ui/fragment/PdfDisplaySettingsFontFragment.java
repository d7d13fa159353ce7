/*
 * PDF font display panel that inflates its own layout and enables its settings only when the
 * stored paging mode is flow pages. This matches PdfView, which uses font size as zoom only in
 * that mode.
 */
package com.talmetix.biblosReader.inkbook.reader.plugin.adobe.pdf.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talmetix.android.adobe.rmsdk.dpdoc.dpdoc;
import com.talmetix.biblosReader.R;
import com.talmetix.biblosReader.inkbook.reader.plugin.adobe.pdf.PdfDocumentOptions;
import com.talmetix.biblosReader.inkbook.reader.ui.fragment.DisplaySettingsFontFragment;

public class PdfDisplaySettingsFontFragment extends DisplaySettingsFontFragment {

    public static class Builder extends DisplaySettingsFontFragment.BaseBuilder<PdfDisplaySettingsFontFragment> {

        public Builder(Context context) {
            super(context);
        }
    }

    @Override
    protected View onCreatePluginView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_display_settings_font_pdf, container, false);
    }

    @Override
    public boolean isSettingsEnabled() {
        // Compares the stored integer with the flow-pages value. With the hard-pages default the
        // panel stays disabled until the mode option is changed.
        return (int) getOptions().getValue(PdfDocumentOptions.KEY_PAGING_MODE).data == dpdoc.PagingMode.PM_FLOW_PAGES.getValue();
    }

}
