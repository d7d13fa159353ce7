/*
 * Resets the EPUB renderer after a change in settings or size: it applies the stored font size,
 * converted from sp to pixels with a lower limit, sets the viewport to the paint area, and returns
 * to the location that was current before. Page-change reports are ignored.
 */
package com.talmetix.biblosReader.inkbook.reader.plugin.adobe.epub;

import android.content.Context;
import android.util.TypedValue;

import com.talmetix.android.adobe.rmsdk.dpdoc.CurrentPagesInfo;
import com.talmetix.android.adobe.rmsdk.dpdoc.Location;
import com.talmetix.android.adobe.rmsdk.dpdoc.Renderer;
import com.talmetix.biblosReader.inkbook.reader.options.DocumentOptions;
import com.talmetix.biblosReader.inkbook.reader.plugin.adobe.AdobeView;

import org.geometerplus.zlibrary2.core.view.ZLPaintContext;

public class EpubView extends AdobeView {

    public EpubView(Context context, DocumentOptions documentOptions) {
        super(context, documentOptions);
    }

    @Override
    protected void onResetRenderer(Renderer renderer, ZLPaintContext paintContext) {
        // Captured before the font size and viewport change so the reader can return to the same
        // spot.
        Location currentPosition = renderer.getCurrentLocation();

        // The result is in pixels, scaled by the display's font density. The limit is checked on
        // that scaled value: with a scaled density of 1.5, stored size 6 gives 9 pixels, which is
        // under 10, so the stored option becomes 10 and the size is recomputed as 15 pixels.
        float fontSizePt = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, getDocumentOptions().getValue("font_size").data, context.getResources().getDisplayMetrics());
        if (fontSizePt < 10) {
            TypedValue typedValue = getDocumentOptions().getValue("font_size");
            typedValue.data = 10;
            getDocumentOptions().setValue("font_size", typedValue);
            fontSizePt = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, getDocumentOptions().getValue("font_size").data, context.getResources().getDisplayMetrics());
        }

        renderer.setDefaultFontSize(fontSizePt);
        renderer.setViewport(paintContext.getWidth(), paintContext.getHeight(), false);
        renderer.navigateToLocation(renderer.getDocument().getBeginning());
        renderer.navigateToLocation(renderer.getDocument().getEnd());
        // Returns to the location saved before the reset.
        renderer.navigateToLocation(currentPosition);
    }

    @Override
    public void reportPageChanged(CurrentPagesInfo currentPagesInfo) {

    }
}
