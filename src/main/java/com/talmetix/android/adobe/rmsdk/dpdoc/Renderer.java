package com.talmetix.android.adobe.rmsdk.dpdoc;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.webkit.WebView;

import com.talmetix.android.adobe.rmsdk.ReleasableNativeObject;

import java.util.EnumSet;

/**
 * Screen renderer. This class provides low-level interfaces to the document rendering engines
 */
@SuppressWarnings("unused, unchecked")
public class Renderer extends ReleasableNativeObject {
    public static final String TAG = Renderer.class.getSimpleName();
    private Document _document;
    private RendererClient _rendererClient;
    private WebView _webView;

    private Renderer() {
    }

    /**
     * A null listener is replaced with SimpleOnRendererListener, so this renderer's client always
     * has a listener. The client is created first because its native handle is passed to
     * nativeCreate. A null document throws NullPointerException before any native call.
     */
    Renderer(Document document, Renderer.OnRendererListener onRendererListener) throws NullPointerException {
        _document = document;
        _rendererClient = new RendererClient();
        _rendererClient.setOnRendererListener(onRendererListener == null ?
                new SimpleOnRendererListener() : onRendererListener);
        setNativeHandle(
                nativeCreate(document.getNativeHandle(), getRendererClient().getNativeHandle()));
        // On failure the already created client is released so its native object does not outlive
        // the failed renderer.
        if (!isValid()) {
            _rendererClient.release();
            throw new NullPointerException("Cannot create object in native code");
        }
    }

    /**
     * Unlike the other constructor, a null listener is kept as null here, and the client then
     * drops every callback.
     */
    Renderer(Document document, Renderer.OnRendererListener onRendererListener, WebView webView)
            throws NullPointerException {
        _document = document;
        _rendererClient = new RendererClient();
        _rendererClient.setOnRendererListener(onRendererListener);
        _webView = webView;
        setNativeHandle(nativeCreate(document.getNativeHandle(), getRendererClient().getNativeHandle(), webView));
        if (!isValid()) {
            _rendererClient.release();
            throw new NullPointerException("Cannot create object in native code");
        }
    }

    RendererClient getRendererClient() {
        return _rendererClient;
    }

    /**
     * Assigns an implementation of the {@link OnRendererListener} interface to an instance of {@link Renderer}.
     *
     * @param onRendererListener an implementation of the {@link OnRendererListener} interface
     */
    public void setOnRendererListener(Renderer.OnRendererListener onRendererListener) {
        // Only acts while the native handle is positive, so changes after release are ignored. A
        // null listener is replaced with SimpleOnRendererListener.
        if (getNativeHandle() > 0) {
            _rendererClient.setOnRendererListener(onRendererListener == null ?
                    new SimpleOnRendererListener() : onRendererListener);
        }
    }

    /**
     * Retrieves a handle to the document this renderer uses.
     *
     * @return a valid {@link Document} object. Must not be null.
     */
    public Document getDocument() {
        return _document;
    }

    /**
     * The native renderer was created with the client's handle, so it is released before the
     * client.
     */
    @Override
    protected void onRelease(long nativeHandle) {
        nativeRelease(nativeHandle);
        _rendererClient.release();
    }

    /**
     * Navigates to the next screen in the document. This moves forward, but doesn't affect the
     * underlying document.
     *
     * @return true if navigation was successful, or false if it wasn't.
     */
    public boolean nextScreen() {
        // Every public method checks isValid() first, so after release nothing reaches native code
        // and a default value is returned: false, 0, -1 or null.
        if (isValid()) {
            return nativeNextScreen(getNativeHandle());
        }
        return false;
    }

    /**
     * Navigates to the previous screen in the document. This moves backward, but doesn't affect the
     * underlying document.
     *
     * @return true if navigation was successful, or false if it wasn't.
     */
    public boolean previousScreen() {
        if (isValid()) {
            return nativePreviousScreen(getNativeHandle());
        }
        return false;
    }

    /**
     * Navigates to a given {@link Location}. If successful, the <code>Renderer</code> then displays
     * the portion of the document contained on the screen beginning at <code>Location</code>.
     *
     * @param location the {@link Location} to navigate to
     */
    public void navigateToLocation(Location location) {
        if (isValid()) {
            // A null location throws NullPointerException here. Only the bookmark string crosses
            // to native code.
            nativeNavigateToLocation(getNativeHandle(), location.getBookmark());
        }
    }

    /**
     * Checks whether a renderer finished rendering its content.
     *
     * @return true when at the end, false when not at the end.
     */
    public boolean isAtEnd() {
        if (isValid()) {
            return nativeIsAtEnd(getNativeHandle());
        }
        return false;
    }

    /**
     * Checks whether a renderer started rendering its content.
     *
     * @return true when at the beginning, false when not at the beginning.
     */
    public boolean isAtBeginning() {
        if (isValid()) {
            return nativeIsAtBeginning(getNativeHandle());
        }
        return false;
    }

    /**
     * Paints a screen's content into a given {@link android.graphics.Bitmap}.
     *
     * @param x      the x-coordinate of the upper-left corner of the update rectangle, in <code>Bitmap</code> units.
     * @param y      the y-coordinate of the upper-left corner of the update rectangle, in <code>Bitmap</code> units.
     * @param width  the width of the update rectangle, in <code>Bitmap</code> units.
     * @param height the height of the update rectangle, in <code>Bitmap</code> units.
     * @param bitmap the result <code>Bitmap</code> into which to paint
     */
    public void paint(int x, int y, int width, int height, Bitmap bitmap) {
        if (isValid()) {
            nativePaint(getNativeHandle(), x, y, width, height, bitmap);
        }
    }

    /**
     * Sets a given set of play flags for the <code>Renderer</code>.
     *
     * @param playMode a set of play flags used to determine Boolean-type aspects of document rendering
     */
    public void setPlayMode(EnumSet<dpdoc.PlayFlag> playMode) {
        if (isValid()) {
            // The flag set is packed into a single int for native code.
            nativeSetPlayMode(getNativeHandle(), dpdoc.PlayFlag.toInt(playMode));
        }
    }

    /**
     * Retrieves the current set of play flags.
     *
     * @return the current play flags, or null if the renderer is not valid
     */
    public EnumSet<dpdoc.PlayFlag> getPlayMode() {
        if (isValid()) {
            // Returns null when the renderer is not valid, so callers must check the result before
            // iterating it.
            return dpdoc.PlayFlag.toEnumSet(nativeGetPlayMode(getNativeHandle()));
        }
        return null;
    }

    /**
     * Retrieves the current {@link dpdoc.PagingMode}.
     *
     * @return the current paging mode, or null if the renderer is not valid.
     */
    public dpdoc.PagingMode getPagingMode() {
        if (isValid()) {
            // Also returns null when the renderer is not valid.
            return dpdoc.PagingMode.fromValue(nativeGetPagingMode(getNativeHandle()));
        }
        return null;
    }

    /**
     * Determines the renderer's paging mode.
     *
     * @param pagingMode a valid paging mode. Must not be null.
     */
    public void setPagingMode(dpdoc.PagingMode pagingMode) {
        if (isValid()) {
            // A null pagingMode throws NullPointerException here.
            nativeSetPagingMode(getNativeHandle(), pagingMode.getValue());
        }
    }

    /**
     * {@link #setNavigationMatrix(Matrix)} and {@link #paint(int, int, int, int, android.graphics.Bitmap)}
     * use <code>matrix</code> to transform Document space coordinates into Device space coordinates
     *
     * @param navigationMatrix the appropriate navigation matrix
     */
    public void setNavigationMatrix(Matrix navigationMatrix) {
        if (isValid()) {
            // The matrix is passed as a flat array from toArray(). A null matrix throws
            // NullPointerException.
            nativeSetNavigationMatrix(getNativeHandle(), navigationMatrix.toArray());
        }
    }

    /**
     * Retrieves the currently used navigation matrix
     *
     * @return the currently used navigation matrix
     */
    public Matrix getNavigationMatrix() {
        // Builds a new Matrix on each call, so changing the result does not affect the renderer
        // until it is passed back to setNavigationMatrix.
        if (isValid()) {
            final double[] navMatrixArray = nativeGetNavigationMatrix(getNativeHandle());

            // Returns null when the renderer is not valid and when native code returns no array.
            if (navMatrixArray != null) {
                Matrix navMatrix = new Matrix();
                navMatrix.setValues(navMatrixArray);
                return navMatrix;
            }
        }
        return null;
    }

    /**
     * This method sets a new environment matrix for the current renderer.
     *
     * @param environmentMatrix the environment matrix, platform specific
     */
    public void setEnvironmentMatrix(Matrix environmentMatrix) {
        if (isValid()) {
            // Same flattening as the navigation matrix, and a null matrix throws here too.
            nativeSetEnvironmentMatrix(getNativeHandle(), environmentMatrix.toArray());
        }
    }

    /**
     * Sets the width and height of a viewport and indicates whether graphics are used.
     *
     * @param width            the width of the viewport, in device units
     * @param height           the height of the viewport, in device units
     * @param usingBiggerFonts true if graphics are used to represent text glyphs, or else font objects are used.
     */
    public void setViewport(double width, double height, boolean usingBiggerFonts) {
        if (isValid()) {
            nativeSetViewport(getNativeHandle(), width, height, usingBiggerFonts);
        }
    }

    /**
     * Set the renderer's margins.
     *
     * @param left   left margin will be at least this size
     * @param top    top margin will be at least this size
     * @param right  right margin will be at least this size
     * @param bottom bottom margin will be at least this size
     */
    public void setMargins(double left, double top, double right, double bottom) {
        if (isValid()) {
            nativeSetMargins(getNativeHandle(), left, top, right, bottom);
        }
    }

    /**
     * Sets the default media type for the primary style sheet.
     *
     * @param mediaType the default media type
     */
    public void setCSSMediaType(String mediaType) {
        if (isValid()) {
            nativeSetCSSMediaType(getNativeHandle(), mediaType);
        }
    }

    /**
     * Derives a {@link android.graphics.PointF} that represents a location on a document and converts it
     * into the appropriate device location, based on the current navigation matrix.
     *
     * @param x         the horizontal value of the location, in document units
     * @param y         the vertical value of the location, in document units
     * @param pageIndex an integer that indicates the page to which the resulting location should belong
     * @return a point in device coordinates.
     */
    public PointF convertPointFromDocumentSpaceToDeviceSpace(double x, double y, int pageIndex) {
        if (isValid()) {
            // Native code returns the point as two Doubles, x then y, which are narrowed to float.
            final Object[] deviceCoordinates = nativeConvertPointFromDocumentSpaceToDeviceSpace(getNativeHandle(), x, y, pageIndex);
            if (deviceCoordinates != null) {
                return new PointF(((Double) deviceCoordinates[0]).floatValue(),
                        ((Double) deviceCoordinates[1]).floatValue());
            }
        }
        // Returns null when the renderer is not valid or native code returns nothing.
        return null;
    }

    /**
     * Derives a {@link android.graphics.PointF} that represents a location on a screen, in device space,
     * and converts it into the appropriate location on the document, based on the current navigation matrix.
     *
     * @param x         the horizontal value of the location, in device units
     * @param y         the vertical value of the location, in device units
     * @param pageIndex an integer that indicates the page to which the resulting location should belong
     * @return a point in document coordinates.
     */
    public PointF convertPointFromDeviceSpaceToDocumentSpace(double x, double y, int pageIndex) {
        if (isValid()) {
            final Object[] documentCoordinates = nativeConvertPointFromDeviceSpaceToDocumentSpace(getNativeHandle(), x, y, pageIndex);
            if (documentCoordinates != null) {
                // Same two-Double layout as the reverse conversion.
                return new PointF(((Double) documentCoordinates[0]).floatValue(),
                        ((Double) documentCoordinates[1]).floatValue());
            }
        }
        return null;
    }

    /**
     * Retrieves the number of available links (entries) in the document.
     *
     * @return the number of links
     */
    public int getLinkCount() {
        if (isValid()) {
            // When the renderer is not valid this returns 0, the same value as a document with no
            // links.
            return nativeGetLinkCount(getNativeHandle());
        }
        return 0;
    }

    /**
     * Retrieves the number of available external links (entries) in the document.
     *
     * @return the number of external links
     */
    public int getExternalLinkCount() {
        if (isValid()) {
            return nativeGetExternalLinkCount(getNativeHandle());
        }
        return 0;
    }

    /**
     * If set to true, allow navigation to external URLs by invoking {@link OnRendererListener#navigateToURL(String, String)}.
     *
     * @param state external links are allowed if this parameter is set to true
     */
    public void allowExternalLinks(boolean state) {
        if (isValid()) {
            nativeAllowExternalLinks(getNativeHandle(), state);
        }
    }

    /**
     * Retrieves a {@link ExternalLinkInfo} object that represents the entry of external links.
     *
     * @param index index of the external link
     * @return the requested entry of external links
     */
    public ExternalLinkInfo getExternalLinkInfo(int index) {
        if (isValid()) {
            // Returns null when the renderer is not valid or native code returns no entry.
            Object[] externalLinkInfo = nativeGetExternalLinkInfo(getNativeHandle(), index);
            if (externalLinkInfo != null) {
                return new ExternalLinkInfo(_document, externalLinkInfo);
            }
        }
        return null;
    }

    /**
     * Retrieves a {@link LinkInfo} object that represents the entry of links.
     *
     * @param index index of the link
     * @return the requested entry of links
     */
    public LinkInfo getLinkInfo(int index) {
        if (isValid()) {
            Object[] linkInfo = nativeGetLinkInfo(getNativeHandle(), index);
            if (linkInfo != null) {
                return new LinkInfo(_document, linkInfo);
            }
        }
        return null;
    }

    /**
     * Retrieves the natural size of the screen or its decks.
     *
     * @return Size of screen or decks in natural units
     */
    public RectF getNaturalSize() {
        if (isValid()) {
            Object[] naturalSize = nativeGetNaturalSize(getNativeHandle());

            if (naturalSize != null) {
                // Native code returns four Doubles, read in RectF order left, top, right, bottom
                // and narrowed to float.
                return new RectF(((Double) naturalSize[0]).floatValue(),
                        ((Double) naturalSize[1]).floatValue(),
                        ((Double) naturalSize[2]).floatValue(),
                        ((Double) naturalSize[3]).floatValue());
            }
        }
        return null;
    }

    /**
     * Retrieves the page numbers that are contained on the current screen.
     *
     * @return the page numbers that are contained on the current screen
     */
    public PageNumbers getPageNumbersForScreen() {
        if (isValid()) {
            Object[] pageNumbers = nativeGetPageNumbersForScreen(getNativeHandle());
            if (pageNumbers != null) {
                // The raw array is handed to PageNumbers unchanged.
                return new PageNumbers(pageNumbers);
            }
        }
        return null;
    }

    /**
     * Controls if the renderer will implicitly repaint its contents for operations that require it.
     *
     * @param state true to enable auto repaint, or false to disable it
     */
    public void setAutoRedrawState(boolean state) {
        if (isValid()) {
            nativeSetAutoRedrawState(getNativeHandle(), state);
        }
    }

    /**
     * Gets the auto repaint state.
     *
     * @return the auto repaint state
     */
    public boolean getAutoRedrawState() {
        if (isValid()) {
            return nativeGetAutoRedrawState(getNativeHandle());
        }
        return false;
    }

    /**
     * Gets the {@link Location} of the <code>Screen</code> beginning.
     *
     * @return the {@link Location} of the <code>Screen</code> beginning
     */
    public Location getScreenBeginning() {
        if (isValid()) {
            Object[] screenBeginning = nativeGetScreenBeginning(getNativeHandle());
            if (screenBeginning != null) {
                // The raw native values are wrapped with this renderer's document.
                return new Location(_document, screenBeginning);
            }
        }
        return null;
    }

    /**
     * Gets the {@link Location} of the <code>Screen</code> end.
     *
     * @return the {@link Location} of the <code>Screen</code> end
     */
    public Location getScreenEnd() {
        if (isValid()) {
            Object[] screenEnd = nativeGetScreenEnd(getNativeHandle());
            if (screenEnd != null) {
                return new Location(_document, screenEnd);
            }
        }
        return null;
    }

    /**
     * Retrieves the current {@link Location}.
     *
     * @return the current {@link Location}
     */
    public Location getCurrentLocation() {
        if (isValid()) {
            Object[] currentLocation = nativeGetCurrentLocation(getNativeHandle());
            if (currentLocation != null) {
                return new Location(_document, currentLocation);
            }
        }
        return null;
    }

    /**
     * Retrieves a {@link Location} for a given set of (x, y) coordinates on a
     * <code>Renderer</code>.
     *
     * @param x     the horizontal value of the device coordinate, in device units
     * @param y     the vertical value of the device coordinate, in device units
     * @param flags flags which control the behavior of the hit-testing operation
     * @return a valid {@link Location}. May be null.
     */
    public Location hitTest(double x, double y, EnumSet<dpdoc.HitTestFlags> flags) {
        if (isValid()) {
            // Returns null both when the renderer is not valid and when native code returns no
            // location.
            Object[] hitTestLocation = nativeHitTest(getNativeHandle(), x, y, dpdoc.HitTestFlags.toInt(flags));
            if (hitTestLocation != null) {
                return new Location(_document, hitTestLocation);
            }
        }
        return null;
    }

    /**
     * Handles native {@link Event} objects from the GUI.
     * <p>
     * <p><b>Note:</b> Currently, only mouse events are supported.
     * </p>
     *
     * @param onEvent the event to handle
     */
    public void handleEvent(Event onEvent) {
        if (isValid()) {
            // Only MouseEvent is forwarded. Any other Event subtype is silently ignored.
            if (onEvent instanceof MouseEvent) {
                MouseEvent mouseEvent = (MouseEvent) onEvent;
                // The button is passed by ordinal, so the declaration order of its enum must match
                // the native numbering.
                nativeHandleMouseEvent(getNativeHandle(), mouseEvent.getX(), mouseEvent.getY(),
                        mouseEvent.getEventType(), mouseEvent.getButton().ordinal(),
                        dpdoc.ModifierFlags.toInt(mouseEvent.getModifiers()));
            }
        }
    }

    /**
     * Sets the renderer's default font size (pixels per em).
     *
     * @param defaultFontSize the default font size (pixels per em)
     */
    public void setDefaultFontSize(double defaultFontSize) {
        if (isValid()) {
            nativeSetDefaultFontSize(getNativeHandle(), defaultFontSize);
        }
    }

    /**
     * Returns the renderer's default font size (pixels per em).
     *
     * @return the renderer's default font size (pixels per em)
     */
    public double getDefaultFontSize() {
        if (isValid()) {
            // Returns 0 when the renderer is not valid.
            return nativeGetDefaultFontSize(getNativeHandle());
        }
        return 0;
    }

    /**
     * Returns details about all of the highlight data (arrays, location data) for annotation
     * rendering.
     *
     * @param highlightType which highlight object to return
     * @param index         an integer that signifies a sub-index when working with a highlight
     * @return details about all of the highlight data
     */
    public Range getHighlight(dpdoc.HighlightType highlightType, int index) {
        if (isValid()) {
            // The highlight type is passed by ordinal here and in the color, remove and removeAll
            // calls, so reordering HighlightType changes what native code receives.
            Object[] highlightRange = nativeGetHighlight(getNativeHandle(), highlightType.ordinal(), index);

            if (highlightRange != null) {
                return new Range(_document, highlightRange);
            }
        }
        return null;
    }

    /**
     * Sets an RGB-based value that determines a highlight's color.
     *
     * @param highlightType which highlight object to modify
     * @param index         an integer that signifies a sub-index when working with a highlight
     * @param color         a 32-bit RGB-based color
     */
    public void setHighlightColor(dpdoc.HighlightType highlightType, int index, int color) {
        if (isValid()) {
            nativeSetHighlightColor(getNativeHandle(), highlightType.ordinal(), index, color);
        }
    }

    /**
     * Gets an RGB-based value that determines a highlight's color.
     *
     * @param highlightType which highlight object to query
     * @param index         an integer that signifies a sub-index when working with a highlight
     * @return a 32-bit RGB-based color
     */
    public int getHighlightColor(dpdoc.HighlightType highlightType, int index) {
        if (isValid()) {
            return nativeGetHighlightColor(getNativeHandle(), highlightType.ordinal(), index);
        }
        return 0;
    }

    /**
     * Updates the current text selection so that it ends at the given location.
     *
     * @param endLocation <code>location</code> is the coordinate of the end point of the highlight range
     * @param toActualEnd if set to true, the actual range between the beginning and coordinate is highlighted
     * @return the native result, or -1 if the renderer is not valid.
     */
    public int updateTextSelection(Location endLocation, boolean toActualEnd) {
        if (isValid()) {
            // -1 is returned only for an invalid renderer. A null endLocation throws
            // NullPointerException.
            return nativeUpdateTextSelection(getNativeHandle(), endLocation.getBookmark(), toActualEnd);
        }
        return -1;
    }

    /**
     * Retrieves the beginning and end of the word at a given position.
     *
     * @param x               the horizontal value of the point of interest, in <code>Document</code>
     *                        units
     * @param y               the vertical value of the point of interest, in <code>Document</code> units
     * @param hitTestFlags    flags that control the behavior of the hit-testing operation
     * @param approxWordCount an integer that has to approximate the number of words on one screen of the
     *                        document
     * @param loadWholePages  set true to load the whole window of pages
     * @return the requested {@link Range}
     */
    public Range getWordBoundary(double x, double y, EnumSet<dpdoc.HitTestFlags> hitTestFlags,
                                 double approxWordCount, boolean loadWholePages) {
        if (isValid()) {
            // approxWordCount is truncated to an int, so 250.9 is sent as 250.
            Object[] wordBoundary = nativeGetWordBoundary(getNativeHandle(), x, y,
                    dpdoc.HitTestFlags.toInt(hitTestFlags), (int) approxWordCount, loadWholePages);
            if (wordBoundary != null) {
                return new Range(_document, wordBoundary);
            }
        }
        return null;
    }

    /**
     * Describes where the range from startLocation to endLocation lies relative to the current
     * screen, and the boxes it covers. Returns null when the renderer is not valid or native code
     * returns nothing. Null locations throw NullPointerException.
     */
    public RangeInfo getRangeInfo(Location startLocation, Location endLocation) {
        if (isValid()) {
            Object[] rangeInfo = nativeGetRangeInfo(getNativeHandle(),
                    startLocation.getBookmark(), endLocation.getBookmark());
            if (rangeInfo != null)
                return new RangeInfo(rangeInfo);
        }
        return null;
    }

    /**
     * Changes the state of the renderer to hibernated from awake, to reduce memory consumption.
     *
     * @return true if the state changes to hibernation, otherwise false
     */
    public boolean hibernate() {
        if (isValid()) {
            // Returns false when the renderer is not valid, the same as a refused hibernation.
            return nativeHibernate(getNativeHandle());
        }
        return false;
    }

    /**
     * Changes the state of the renderer to awake so it can be operated.
     */
    public void wakeUp() {
        if (isValid()) {
            nativeWakeUp(getNativeHandle());
        }
    }

    /**
     * Removes a highlight that was specified.
     *
     * @param highlightType which highlight object to remove
     * @param index         an integer that signifies a sub-index when working with a highlight
     */
    public void removeHighlight(dpdoc.HighlightType highlightType, int index) {
        if (isValid()) {
            nativeRemoveHighlight(getNativeHandle(), highlightType.ordinal(), index);
        }
    }

    /**
     * Removes all highlights of the given type.
     *
     * @param highlightType specifies whether you want a particular type of highlight
     */
    public void removeAllHighlights(dpdoc.HighlightType highlightType) {
        if (isValid()) {
            nativeRemoveAllHighlights(getNativeHandle(), highlightType.ordinal());
        }
    }

    /**
     * Adds a highlight of highlightType type to the Renderer.
     *
     * @param highlightType which highlight object to add
     * @param startLocation the {@link Location} to highlight from
     * @param endLocation   the {@link Location} to highlight up to
     * @return the index of the highlight in the specified collection of highlights or -1 if this operation failed.
     */
    public int addHighlight(dpdoc.HighlightType highlightType, Location startLocation, Location endLocation) {
        if (isValid()) {
            // Unlike the other highlight calls, this passes the type's getValue() rather than its
            // ordinal.
            return nativeAddHighlight(getNativeHandle(), highlightType.getValue(), startLocation.getBookmark(),
                    endLocation.getBookmark());
        }
        return -1;
    }

    /**
     * Select a search result.
     *
     * @param searchResult SearchResult to select
     * @return True if the search result is selected
     */
    public boolean selectSearchResult(SearchResult searchResult) {
        if (isValid()) {
            // Passes the search result's native handle, so the result must not be released before
            // this call.
            return nativeSelectSearchResult(getNativeHandle(), searchResult.getNativeHandle());
        }
        return false;
    }

    /**
     * The constructors treat a handle that isValid() rejects as a failed creation.
     */
    private static native long nativeCreate(long nativeDocumentHandle, long nativeOnRendererListenerHandle);

    /**
     * Creates a native renderer that renders through the given WebView.
     */
    private static native long nativeCreate(long nativeDocumentHandle, long nativeOnRendererListenerHandle,
                                            WebView webView);

    private static native void nativeRelease(long nativeHandle);

    private static native boolean nativeNextScreen(long nativeHandle);

    private static native boolean nativePreviousScreen(long nativeHandle);

    private static native void nativeNavigateToLocation(long nativeHandle, String bookmark);

    private static native boolean nativeIsAtEnd(long nativeHandle);

    private static native boolean nativeIsAtBeginning(long nativeHandle);

    private static native void nativePaint(long nativeHandle, int x, int y, int width, int height, Bitmap bitmap);

    private static native void nativeSetPlayMode(long nativeHandle, int playMode);

    private static native Object[] nativeGetCurrentLocation(long nativeHandle);

    private static native Object[] nativeHitTest(long nativeHandle, double x, double y, int hitTestFlags);

    private static native void nativeHandleMouseEvent(long nativeHandle, int x, int y, int eventType, int buttonIndex,
                                                      int modifiersFlags);

    private static native void nativeSetNavigationMatrix(long nativeHandle, double[] navigationMatrix);

    private static native double[] nativeGetNavigationMatrix(long nativeHandle);

    private static native void nativeSetEnvironmentMatrix(long nativeHandle, double[] environmentMatrix);

    private static native int nativeGetPagingMode(long nativeHandle);

    private static native void nativeSetPagingMode(long nativeHandle, int pagingMode);

    private static native void nativeSetViewport(long nativeHandle, double width, double height,
                                                 boolean usingBiggerFonts);

    private static native void nativeSetMargins(long nativeHandle, double left, double top,
                                                double right, double bottom);

    private static native void nativeSetCSSMediaType(long nativeHandle, String CSSMediaType);

    private static native Object[] nativeConvertPointFromDocumentSpaceToDeviceSpace(long nativeHandle,
                                                                                    double x, double y, int pageIndex);

    private static native Object[] nativeConvertPointFromDeviceSpaceToDocumentSpace(long nativeHandle,
                                                                                    double x, double y, int pageIndex);

    private static native int nativeGetLinkCount(long nativeHandle);

    private static native int nativeGetExternalLinkCount(long nativeHandle);

    private static native void nativeAllowExternalLinks(long nativeHandle, boolean state);

    private static native Object[] nativeGetExternalLinkInfo(long nativeHandle, int index);

    private static native Object[] nativeGetLinkInfo(long nativeHandle, int index);

    private static native Object[] nativeGetNaturalSize(long nativeHandle);

    private static native Object[] nativeGetPageNumbersForScreen(long nativeHandle);

    private static native void nativeSetAutoRedrawState(long nativeHandle, boolean state);

    private static native boolean nativeGetAutoRedrawState(long nativeHandle);

    private static native Object[] nativeGetScreenBeginning(long nativeHandle);

    private static native Object[] nativeGetScreenEnd(long nativeHandle);

    private static native int nativeGetPlayMode(long nativeHandle);

    private static native void nativeSetDefaultFontSize(long nativeHandle, double defaultFontSize);

    private static native double nativeGetDefaultFontSize(long nativeHandle);

    private static native Object[] nativeGetHighlight(long nativeHandle, int highlightType, int index);

    private static native void nativeSetHighlightColor(long nativeHandle, int highlightType, int index, int color);

    private static native int nativeGetHighlightColor(long nativeHandle, int highlightType, int index);

    private static native int nativeUpdateTextSelection(long nativeHandle, String endLocationBookmark,
                                                        boolean toActualEnd);

    private static native Object[] nativeGetWordBoundary(long nativeHandle, double x, double y, int hitTestFlags,
                                                         int approxWordCount, boolean loadWholePages);

    private static native Object[] nativeGetRangeInfo(long nativeHandle, String startLocationBookmark,
                                                      String endLocationBookmark);

    private static native boolean nativeHibernate(long nativeHandle);

    private static native void nativeWakeUp(long nativeHandle);

    private static native void nativeRemoveHighlight(long nativeHandle, int highlightType, int index);

    private static native void nativeRemoveAllHighlights(long nativeHandle, int highlightType);

    private static native int nativeAddHighlight(long nativeHandle, int highlightType,
                                                 String startLocationBookmark, String endLocationBookmark);

    private static native boolean nativeSelectSearchResult(long nativeHandle, long searchResultsNativeHandle);

    /**
     * An interface to allow the delivery of messages from the Renderer to its client.
     */
    public interface OnRendererListener {
        /**
         * An error has occurred during document rendering.
         *
         * @param error a meaningful error message
         */
        void reportRendererError(String error);

        /**
         * Requests a repaint for the given rectangle. Repaints <b>must</b> be performed using a
         * {@link Renderer} instance.
         *
         * @param x      the x-coordinate of the upper-left corner of the repaint request
         * @param y      the y-coordinate of the upper-left corner of the repaint request
         * @param width  the width of the repaint request, in device units
         * @param height the height of the repaint request, in device units
         */
        void requestRepaint(int x, int y, int width, int height);

        /**
         * Returns the details of a mouse [movement] click event.
         * The mouse information is contained in an instance of the {@link MouseLocationInfo} class.
         *
         * @param mli the mouse location details, including the link URL and target
         */
        void reportMouseLocationInfo(MouseLocationInfo mli);

        /**
         * Navigates to the specified URL.
         *
         * @param url    the URL to which the app should navigate
         * @param target the target location within the URL
         */
        void navigateToURL(String url, String target);

        /**
         * Performs an internal page navigation.
         */
        void reportInternalNavigation();

        /**
         * Informs the client that a Renderer has transitioned to a different page.
         *
         * @param info the {@link CurrentPagesInfo} object containing updated details about
         *             the current pages
         */
        void reportPageChanged(CurrentPagesInfo info);
    }

    /**
     * A simple implementation of {@link Renderer.OnRendererListener} to
     * respond to events from the native Renderer. This contains all entry points involved in
     * page setup and navigation.
     */
    public static class SimpleOnRendererListener implements Renderer.OnRendererListener {
        // member variables to which parameters from the corresponding methods are saved
        private MouseLocationInfo mouseLocationInfo = null;
        /**
         * Each field holds only the most recent report. Each new callback overwrites it.
         */
        private String url = null;
        private String rendererError = null;
        private CurrentPagesInfo currentPagesInfo = null;

        @Override
        public void reportRendererError(final String error) {
            rendererError = error;
        }

        /**
         * Gets the last reported renderer error.
         *
         * @return the last reported renderer error message
         */
        public String getRendererError() {
            return rendererError;
        }

        /**
         * Returns the {@link MouseLocationInfo} structure associated with the
         * last created or changed mouse event.
         *
         * @return the currently contained <code>MouseLocationInfo</code> object associated with
         * the applicable mouse event defined for a given document
         */
        public MouseLocationInfo getMouseLocationInfo() {
            return mouseLocationInfo;
        }

        @Override
        public void reportMouseLocationInfo(MouseLocationInfo mouseLocationInfo) {
            this.mouseLocationInfo = mouseLocationInfo;
        }

        /**
         * The default listener never repaints, so requested areas are not redrawn unless another
         * listener is set.
         */
        @Override
        public void requestRepaint(int x, int y, int width, int height) {
            // by default this method does nothing
        }

        @Override
        public void navigateToURL(String url, String target) {
            // The target argument is not stored.
            this.url = url;
        }

        /**
         * Gets the URL to which the app should navigate.
         *
         * @return the URL to which the app should navigate
         */
        public String getNavigationURL() {
            return url;
        }

        @Override
        public void reportPageChanged(CurrentPagesInfo currentPagesInfo) {
            this.currentPagesInfo = currentPagesInfo;
        }

        /**
         * Gets the contained current page information.
         *
         * @return an instance of the {@link CurrentPagesInfo} class that contains the current
         * page information
         */
        public CurrentPagesInfo getCurrentPagesInfo() {
            return currentPagesInfo;
        }

        @Override
        public void reportInternalNavigation() {
            // by default this method does nothing
        }
    }
}
