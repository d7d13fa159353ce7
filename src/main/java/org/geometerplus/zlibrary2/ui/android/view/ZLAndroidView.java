/*
 * Abstract Android view that subclasses give location, navigation and highlight operations, while
 * it holds the link to a ZLAndroidWidget and an optional listener. The invalidate(),
 * invalidate(int) and repaint() methods do nothing until zlAndroidWidget is set, and it is never
 * assigned in this class. Once it is set, they reset and repaint the widget. Both invalidate
 * variants rebuild the paint context from the display's real size, choosing width and height by
 * the "screen_orientation" entry in DocumentOptions; invalidate(int) also writes that entry.
 * Highlight, link and page-change events reach the listener only when one is set.
 */
package org.geometerplus.zlibrary2.ui.android.view;

import android.content.res.Configuration;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.Display;

import com.talmetix.biblosReader.inkbook.reader.model.Callback;
import com.talmetix.biblosReader.inkbook.reader.model.Highlight;
import com.talmetix.biblosReader.inkbook.reader.options.DocumentOptions;

import org.geometerplus.fbreader.book.Location;
import org.geometerplus.zlibrary.core.view.ZLViewEnums;
import org.geometerplus.zlibrary2.core.view.ZLView;

public abstract class ZLAndroidView extends ZLView {
    private final static String TAG = "ZLAndroidView";
    /**
     * Read and written only through the synchronized accessors; switching it back on triggers a
     * widget repaint.
     */
    private boolean isPreparePageEnabled = true;

    ZLAndroidWidget zlAndroidWidget = null;
    OnZLAndroidViewListener onZLAndroidViewListener = null;

    private final DocumentOptions documentOptions;

    public DocumentOptions getDocumentOptions() {
        return documentOptions;
    }

    /**
     * Subclasses cannot call this private constructor, so each one must pass DocumentOptions
     * through the protected constructor, which invalidate() relies on.
     */
    private ZLAndroidView() {
        this.documentOptions = null;
    }

    protected ZLAndroidView(DocumentOptions documentOptions) {
        this.documentOptions = documentOptions;
    }

    public abstract Location getCurrentLocation();

    public abstract void goToLocation(Location location);

    public abstract Location getViewStart();

    public abstract Location getViewEnd();

    public boolean isFontSizeChangeSupported() {
        return true;
    }

    protected void onHighlightChange(Highlight highlight) {
        // The field is copied to a local because the setter is not synchronized, so the null check
        // and the call use the same listener.
        OnZLAndroidViewListener onZLAndroidViewListener = this.onZLAndroidViewListener;
        if (onZLAndroidViewListener != null) {
            onZLAndroidViewListener.onHighlightChange(highlight);
        }
    }


    /**
     * Hook run by invalidate() after the paint context is rebuilt and before the widget is reset;
     * the default does nothing.
     */
    protected void onInvalidate() {
    }


    public synchronized void invalidate() {
        if (zlAndroidWidget == null) {
            return;
        }
        // The context is rebuilt only when the current one is a ZLAndroidPaintContext, because its
        // canvas is reused for the new context.
        if (getContext() instanceof ZLAndroidPaintContext) {
            Display display = zlAndroidWidget.getDisplay();
            Point size = new Point();
            display.getRealSize(size);

            // Taking min and max makes the result independent of how the display reports its
            // rotation, so 1080x1920 or 1920x1080 both give 1080 and 1920.
            int minHeight = Math.min(size.x, size.y);
            int maxHeight = Math.max(size.x, size.y);
            // orientation value 0 means landscape, so width and height are swapped
            boolean landscape = getDocumentOptions().getValue(
                    "screen_orientation").data == 0;

            // The width and height arguments follow the canvas: in portrait a 1080x1920 display
            // gives width 1080 and height 1920, and landscape swaps them to 1920 by 1080.
            if (!landscape) {
                setContext(
                        zlAndroidWidget.preparePaintContext(
                                ((ZLAndroidPaintContext) getContext()).getCanvas(),
                                minHeight,
                                maxHeight));
            } else {
                setContext(
                        zlAndroidWidget.preparePaintContext(
                                ((ZLAndroidPaintContext) getContext()).getCanvas(),
                                maxHeight,
                                minHeight));
            }
        }
        // The hook runs before reset so that changes a subclass makes take effect in the next
        // paint.
        onInvalidate();
        zlAndroidWidget.reset();
        zlAndroidWidget.repaint();
    }


    /**
     * The value is an android Configuration orientation constant. ORIENTATION_UNDEFINED is treated
     * as landscape, and any value other than landscape or undefined is treated as portrait.
     */
    public synchronized void invalidate(int value) {
        if (zlAndroidWidget == null) {
            return;
        }
        if (getContext() instanceof ZLAndroidPaintContext) {
            Display display = zlAndroidWidget.getDisplay();
            Point size = new Point();
            display.getRealSize(size);

            int minHeight = Math.min(size.x, size.y);
            int maxHeight = Math.max(size.x, size.y);

            int width = minHeight;
            int height = maxHeight;

            TypedValue typedValue = getDocumentOptions().getValue("screen_orientation");

            switch (value) {
                case Configuration.ORIENTATION_LANDSCAPE:
                case Configuration.ORIENTATION_UNDEFINED:
                    width = Math.max(size.x, size.y);
                    height = Math.min(size.x, size.y);
                    // Mutates the TypedValue returned by getValue and stores it back, using 0 for
                    // landscape and 1 for portrait, the same encoding that invalidate() reads.
                    typedValue.data = 0;
                    break;
                case Configuration.ORIENTATION_PORTRAIT:
                default:
                    typedValue.data = 1;
                    break;
            }

            getDocumentOptions().setValue("screen_orientation", typedValue);

            setContext(
                    zlAndroidWidget.preparePaintContext(
                            ((ZLAndroidPaintContext) getContext()).getCanvas(),
                            width,
                            height));
        }

        // Unlike invalidate(), this path does not call the onInvalidate hook.
        zlAndroidWidget.reset();
        zlAndroidWidget.repaint();
    }

    public synchronized boolean isPreparePageEnabled() {
        return isPreparePageEnabled;
    }

    public synchronized void setIsPreparePageEnabled(boolean isPreparePageEnabled) {
        this.isPreparePageEnabled = isPreparePageEnabled;
        // Only enabling triggers a repaint; disabling just records the flag.
        if (isPreparePageEnabled && zlAndroidWidget != null) {
            zlAndroidWidget.repaint();
        }
    }

    public synchronized void repaint() {
        if (zlAndroidWidget != null) {
            // Passes PageIndex.current to reset, whereas both invalidate variants call reset with
            // no argument.
            zlAndroidWidget.reset(ZLViewEnums.PageIndex.current);
            zlAndroidWidget.repaint();
        }
    }

    public void setOnZLAndroidViewListener(OnZLAndroidViewListener onZLAndroidViewListener) {
        this.onZLAndroidViewListener = onZLAndroidViewListener;
    }

    public abstract int addHighlight(
            Highlight.HighlightType highlightType,
            Location startPosition,
            Location endPosition);

    public abstract void removeHighlight(int highlightId);

    public abstract Highlight getHighlight(int highlightId);

    public abstract void setHighlight(int highlightId);

    protected void onHighlightActive(Highlight highlight, Callback callback) {
        OnZLAndroidViewListener onZLAndroidViewListener = this.onZLAndroidViewListener;
        if (onZLAndroidViewListener != null) {
            onZLAndroidViewListener.onHighlightActive(highlight, callback);
        }
    }

    protected void onNavigateToURL(String url) {
        OnZLAndroidViewListener onZLAndroidViewListener = this.onZLAndroidViewListener;
        if (onZLAndroidViewListener != null) {
            onZLAndroidViewListener.onNavigateToURL(url);
        }
    }


    @Override
    public void onScrollingFinished(ZLViewEnums.PageIndex pageIndex) {
        OnZLAndroidViewListener onZLAndroidViewListener = this.onZLAndroidViewListener;
        if (onZLAndroidViewListener != null) {
            onZLAndroidViewListener.onCurrentPageChanged();
        }
    }


    public interface OnZLAndroidViewListener {
        void onHighlightChange(Highlight highlight);

        void onHighlightActive(
                Highlight highlight,
                Callback callback);

        void onNavigateToURL(String url);

        void onPaint();

        void onCurrentPageChanged();
    }
}
