/*
 * Opens PDF documents through the Adobe document fragment base. It creates a PDF-typed Document,
 * and once loading is reported it builds a renderer and hands it to the AdobeView. The container
 * is a PdfView built from the PdfDocumentOptions this fragment creates, so the renderer, the view
 * and the stored paging-mode option all meet in that view. Display settings offer a font panel
 * followed by a page panel.
 */
package com.talmetix.biblosReader.inkbook.reader.plugin.adobe.pdf;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.talmetix.android.adobe.rmsdk.dpdoc.Document;
import com.talmetix.android.adobe.rmsdk.dpdoc.Renderer;
import com.talmetix.android.adobe.rmsdk.dpdoc.dpdoc;
import com.talmetix.biblosReader.inkbook.reader.options.DocumentOptions;
import com.talmetix.biblosReader.inkbook.reader.plugin.DocumentFragment;
import com.talmetix.biblosReader.inkbook.reader.plugin.adobe.AdobeDocumentFragment;
import com.talmetix.biblosReader.inkbook.reader.plugin.adobe.AdobeView;
import com.talmetix.biblosReader.inkbook.reader.plugin.adobe.pdf.ui.fragment.PdfDisplaySettingsFontFragment;
import com.talmetix.biblosReader.inkbook.reader.plugin.adobe.pdf.ui.fragment.PdfDisplaySettingsPageFragment;
import com.talmetix.biblosReader.inkbook.reader.ui.fragment.DisplaySettingsBaseFragment;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.geometerplus.zlibrary2.ui.android.view.ZLAndroidView;

public class PdfDocumentFragment extends AdobeDocumentFragment {

    public static final String TAG = PdfDocumentFragment.class.getSimpleName();

    public static class Builder extends DocumentFragment.Builder<PdfDocumentFragment> {

        public Builder(Context context) {
            super(context);
        }

    }

    @Override
    protected Document onCreateDocument() throws NullPointerException {
        // The "application/pdf" MIME type selects PDF handling in the Document, and the fragment
        // itself is passed as the second argument.
        return new Document("application/pdf", this);
    }

    @Override
    protected boolean onReportLoadingState() {
        AdobeView adobeView = getAdobeView();
        // The renderer is created from the inherited document field, so the document must already
        // exist when loading is reported. Hard pages is only the starting mode, because
        // PdfView.onInvalidate replaces it with the stored option value on each invalidation.
        Renderer renderer = document.createRenderer(adobeView);
        renderer.allowExternalLinks(true);
        renderer.setPlayMode(EnumSet.of(dpdoc.PlayFlag.PF_FAST, dpdoc.PlayFlag.PF_TRANSPARENT));
        renderer.setPagingMode(dpdoc.PagingMode.PM_HARD_PAGES);
        renderer.setMargins(0, 0, 0, 0);

        // The renderer is attached to the view only after it is fully configured, and the method
        // then returns true unconditionally.
        adobeView.setRenderer(renderer);

        return true;
    }

    @Override
    protected ZLAndroidView onCreateContainerView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view receives the options made by onCreateDocumentOptions and later reads paging
        // mode and font size from them.
        return new PdfView(getContext(), getDocumentOptions());
    }

    @Override
    protected DocumentOptions onCreateDocumentOptions(Context context, long bookId) {
        return new PdfDocumentOptions(context, bookId);
    }

    @Override
    public List<DisplaySettingsBaseFragment.Builder> getDisplaySettingsBuilders() {
        List<DisplaySettingsBaseFragment.Builder> builders = new ArrayList<>();
        builders.add(new PdfDisplaySettingsFontFragment.Builder(getContext()));
        builders.add(new PdfDisplaySettingsPageFragment.Builder(getContext()));

        return builders;
    }
}
