/*
 * Font settings page for text documents: it supplies only the plugin area, inflated from the text
 * font layout without attaching it to the container, and DisplaySettingsFontFragment handles
 * everything else.
 */
package com.talmetix.biblosReader.inkbook.reader.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talmetix.biblosReader.R;

public class TextDisplaySettingsFontFragment extends DisplaySettingsFontFragment {

    @Override
    protected View onCreatePluginView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_display_settings_font_text, container, false);
    }

    public static class Builder extends BaseBuilder<TextDisplaySettingsFontFragment> {

        public Builder(Context context) {
            super(context);
        }

    }

}
