/*
 * Fits the PDF renderer to the paint area on each reset and keeps the reading position across that
 * reset. In flow mode the font-size option acts directly as the zoom factor, and otherwise each
 * page is scaled to fit the screen. Every invalidation first pushes the stored paging mode to the
 * renderer. Font size changes are offered only while the renderer is in flow mode, and page-change
 * reports are dropped.
 */
package com.talmetix.biblosReader.inkbook.reader.plugin.adobe.pdf;

import android.content.Context;
import android.graphics.RectF;

import com.talmetix.android.adobe.rmsdk.dpdoc.CurrentPagesInfo;
import com.talmetix.android.adobe.rmsdk.dpdoc.Location;
import com.talmetix.android.adobe.rmsdk.dpdoc.Matrix;
import com.talmetix.android.adobe.rmsdk.dpdoc.Renderer;
import com.talmetix.android.adobe.rmsdk.dpdoc.dpdoc;
import com.talmetix.biblosReader.inkbook.reader.options.DocumentOptions;
import com.talmetix.biblosReader.inkbook.reader.plugin.adobe.AdobeView;

import org.geometerplus.zlibrary2.core.view.ZLPaintContext;

public class PdfView extends AdobeView {

    public PdfView(Context context, DocumentOptions options) {
        super(context, options);
    }

    @Override
    protected void onResetRenderer(Renderer renderer, ZLPaintContext context) {
        double scale = 0;
        double r;
        // The location is captured before the matrix and viewport change and restored at the end,
        // so the resize does not move the reader elsewhere in the document.
        Location savedLocation = renderer.getCurrentLocation();

        if (renderer.getPagingMode().equals(dpdoc.PagingMode.PM_FLOW_PAGES)) {
            // The font size option is used directly as the scale factor
            scale = getDocumentOptions().getValue("font_size").data;

            Matrix m = new Matrix();
            m.setScale(scale);
            renderer.setEnvironmentMatrix(m);
            // The viewport is given in document units, which is the screen size divided by the
            // scale: a width of 600 at scale 1.5 gives a viewport width of 400.
            renderer.setViewport(Math.round(context.getWidth() / scale), Math.round(context.getHeight() / scale), true);
        } else {
            RectF s = renderer.getNaturalSize();
            // When sizes differ, the scale is the smaller of the height and width ratios so that
            // the whole page fits. For example, a natural size of 500 by 1000 on a 600 by 800 area
            // gives ratios 0.8 and 1.2, so the scale is 0.8 and the viewport is 750 by 1000.
            if (s.bottom != context.getHeight() || s.right != context.getWidth()) {
                r = context.getHeight() / s.bottom;

                scale = Math.min(r, (double) (context.getWidth() / s.right));

                Matrix m = new Matrix();
                m.setScale(scale);
                renderer.setEnvironmentMatrix(m);
                renderer.setViewport(Math.round(context.getWidth() / scale), Math.round(context.getHeight() / scale), true);

            } else {
                // If the natural size already equals the paint area, the identity matrix and the
                // raw size are used.
                renderer.setEnvironmentMatrix(new Matrix());
                renderer.setViewport(context.getWidth(), context.getHeight(), true);
            }

        }
        renderer.navigateToLocation(savedLocation);
    }

    @Override
    public boolean isFontSizeChangeSupported() {
        // The renderer is read under the shared mutex, and while no renderer exists the base class
        // decides.
        synchronized (mutex) {
            if (renderer != null) {
                return renderer.getPagingMode().equals(dpdoc.PagingMode.PM_FLOW_PAGES);
            }
        }
        return super.isFontSizeChangeSupported();
    }

    @Override
    protected void onInvalidate() {
        // Applies the stored paging mode before the base invalidation, so a mode changed in
        // display settings takes effect on the next redraw. The renderer must already be set here.
        renderer.setPagingMode(dpdoc.PagingMode.fromValue((int) getDocumentOptions().getValue(PdfDocumentOptions.KEY_PAGING_MODE).data));
        super.onInvalidate();
    }

    @Override
    public void reportPageChanged(CurrentPagesInfo taskStatus) {
        // page changes are not reported for PDF documents
    }
}
