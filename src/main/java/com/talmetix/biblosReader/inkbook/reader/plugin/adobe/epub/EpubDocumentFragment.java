/*
 * Supplies the EPUB-specific steps of the document fragment. Before the document is built it
 * installs a resource provider tied to this fragment's options, then creates an EPUB document with
 * the Readium setting switched off. When the loading state is reported it picks a renderer: a
 * WebView-backed one for Readium-based documents, the plain one otherwise or when that creation
 * throws. The renderer is set to hard pages, zero margins and external links, then attached to the
 * view. The fragment also supplies the container view, the text options and two settings pages,
 * for font and for page.
 */
package com.talmetix.biblosReader.inkbook.reader.plugin.adobe.epub;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.talmetix.android.adobe.rmsdk.dpdoc.Document;
import com.talmetix.android.adobe.rmsdk.dpdoc.Renderer;
import com.talmetix.android.adobe.rmsdk.dpdoc.dpdoc;
import com.talmetix.android.adobe.rmsdk.dpres.ResourceProvider;
import com.talmetix.biblosReader.inkbook.reader.options.DocumentOptions;
import com.talmetix.biblosReader.inkbook.reader.options.TextDocumentOptions;
import com.talmetix.biblosReader.inkbook.reader.plugin.DocumentFragment;
import com.talmetix.biblosReader.inkbook.reader.plugin.adobe.AdobeDocumentFragment;
import com.talmetix.biblosReader.inkbook.reader.plugin.adobe.AdobeView;
import com.talmetix.biblosReader.inkbook.reader.ui.fragment.DisplaySettingsBaseFragment;
import com.talmetix.biblosReader.inkbook.reader.ui.fragment.TextDisplaySettingsFontFragment;
import com.talmetix.biblosReader.inkbook.reader.ui.fragment.TextDisplaySettingsPageFragment;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.geometerplus.zlibrary2.ui.android.view.ZLAndroidView;

public class EpubDocumentFragment extends AdobeDocumentFragment {
    private WebView webView;

    @Override
    protected Document onCreateDocument() throws NullPointerException {
        // The current provider is fetched first and released only after the new one is set, so a
        // provider is always installed; if getProvider returns null, release throws the declared
        // NullPointerException.
        ResourceProvider oldProvider = ResourceProvider.getProvider();
        ResourceProvider.setProvider(new EpubResourceProvider(getContext(), getDocumentOptions()));
        oldProvider.release();
        // Set before the Document constructor runs so it applies when this document is created.
        Document.setReadiumDocumentEnabled(false);
        return new Document("application/epub+zip", this);
    }

    @Override
    protected boolean onReportLoadingState() {
        AdobeView adobeView = getAdobeView();
        Renderer renderer;

        if (document.isReadiumBasedDocument()) {
            try {
                // JavaScript is enabled on the WebView before the renderer is created over it.
                webView = new WebView(getContext());
                webView.getSettings().setJavaScriptEnabled(true);
                renderer = document.createWebViewRenderer(adobeView, webView);
            } catch (Exception e) {
                // Any exception falls back to the plain renderer, so renderer is always assigned
                // before it is configured below.
                e.printStackTrace();
                renderer = document.createRenderer(adobeView);
            }
        } else {
            renderer = document.createRenderer(adobeView);
        }

        renderer.allowExternalLinks(true);
        renderer.setPlayMode(EnumSet.of(dpdoc.PlayFlag.PF_FAST, dpdoc.PlayFlag.PF_TRANSPARENT));
        renderer.setPagingMode(dpdoc.PagingMode.PM_HARD_PAGES);
        renderer.setMargins(0, 0, 0, 0);
        adobeView.setRenderer(renderer);

        return true;
    }

    @Override
    protected ZLAndroidView onCreateContainerView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // EpubView resets the renderer with the stored font size and the view's size.
        return new EpubView(getContext(), getDocumentOptions());
    }

    @Override
    protected DocumentOptions onCreateDocumentOptions(Context context, long bookId) {
        return new TextDocumentOptions(context, bookId);
    }

    @Override
    public List<DisplaySettingsBaseFragment.Builder> getDisplaySettingsBuilders() {
        List<DisplaySettingsBaseFragment.Builder> builders = new ArrayList<>();
        builders.add(new TextDisplaySettingsFontFragment.Builder(getContext()));
        builders.add(new TextDisplaySettingsPageFragment.Builder(getContext()));
        return builders;
    }

    /**
     * Typed to EpubDocumentFragment; adds nothing beyond the base builder's constructor.
     */
    public static class Builder extends DocumentFragment.Builder<EpubDocumentFragment> {

        public Builder(Context context) {
            super(context);

        }
    }


}
