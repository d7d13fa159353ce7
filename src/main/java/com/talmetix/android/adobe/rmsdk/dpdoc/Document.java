/*
 * Wraps a native document handle and exposes its content to Java. The static factory picks a MIME
 * type from the URL and sets a static Readium switch before constructing the document. The
 * instance then answers queries such as locations, text search, metadata, TOC, permissions and
 * errors. It does this by passing its handle and bookmark strings to native methods and wrapping
 * the returned Object arrays in Location, Range and similar value types. Each instance owns a
 * DocumentClient that relays callbacks to an OnDocumentListener. It also keeps the renderers and
 * content iterators it creates, so release tears them down before the native document. Every
 * instance method checks isValid first and returns null, zero, false or a default once released.
 */
package com.talmetix.android.adobe.rmsdk.dpdoc;

import android.webkit.WebView;

import androidx.core.util.Pair;

import com.talmetix.android.adobe.rmsdk.ReleasableNativeObject;
import com.talmetix.android.adobe.rmsdk.dp.ErrorList;
import com.talmetix.android.shared.io.Files;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

public class Document extends ReleasableNativeObject {
    public enum MetaData {
        Title,
        Creator,
        Subject,
        Description,
        Publisher,
        Contributors,
        Date,
        Type,
        Format,
        Identifier,
        Source,
        Language,
        Relation,
        Coverage,
        Rights;

        /**
         * Builds the key passed to nativeGetMetadata by prefixing the lower-cased constant name,
         * e.g. Contributors gives "DC.contributors". Locale.ROOT keeps the result independent of
         * the device's default locale.
         */
        public String nameDC() {
            return "DC." + name().toLowerCase(java.util.Locale.ROOT);
        }
    }

    private final static OnDocumentListener DEFAULT_ON_DOCUMENT_LISTENER = new SimpleOnDocumentListener();
    private String _url;
    /**
     * Created on every public construction path before the native document, because nativeCreate
     * needs its handle. It is released last in onRelease.
     */
    private DocumentClient _documentClient = null;
    /**
     * Renderers and content iterators handed out by this document. onRelease releases each one.
     */
    private List<Renderer> _rendererList = new ArrayList<Renderer>();
    private List<ContentIterator> _contentIteratorList = new ArrayList<ContentIterator>();

    private Document() {}

    /**
     * Always gives the client a listener, substituting a SimpleOnDocumentListener for null so the
     * client always has one to call.
     */
    private Document(OnDocumentListener onDocumentListener) {
        this();
        if (onDocumentListener != null)
            _documentClient = new DocumentClient(onDocumentListener);
        else _documentClient = new DocumentClient(new SimpleOnDocumentListener());
    }

    public Document(String mimeType, OnDocumentListener onDocumentListener) throws NullPointerException {
        this(onDocumentListener);
        // The client's native handle goes into nativeCreate, so the client must already exist
        // here.
        setNativeHandle(nativeCreate(mimeType, _documentClient.getNativeHandle()));
        // On failed native creation the already created client is released so its native object is
        // not left behind, then construction ends with a NullPointerException.
        if (!isValid()) {
            _documentClient.release();
            throw new NullPointerException("Cannot create object in native code");
        }
    }

    /**
     * Reads two Integers from the first two slots of the native result and returns null when
     * native code returns null. In this code only createDocument consumes them.
     */
    public static Pair<Integer, Integer> getPackageProps(String url) {
        Object[] o = nativeGetPackageProps(url);
        if (o != null)
            return new Pair<Integer, Integer>((Integer) o[0], (Integer) o[1]);
        return null;
    }

    /**
     * Does nothing after release. A null listener is set and then immediately replaced by a
     * SimpleOnDocumentListener, so the client never keeps null.
     */
    public void setOnDocumentListener(OnDocumentListener onDocumentListener) {
        if (isValid()) {
            _documentClient.setOnDocumentListener(onDocumentListener);
            if (onDocumentListener == null)
                _documentClient.setOnDocumentListener(new SimpleOnDocumentListener());
        }
    }

    public static Document createDocument( String url, OnDocumentListener onDocumentListener ) throws NullPointerException
    {
        // Resets the static switch first so a value left by an earlier call does not carry into
        // this document. PDFs keep it off.
        setReadiumDocumentEnabled(false);
        String mimeType;
        // The comparison ignores case, so "a.PDF" counts as a PDF. Every other extension is
        // treated as EPUB.
        if( Files.getFileExtension(url).compareToIgnoreCase("pdf") == 0 ) {
            mimeType = "application/pdf";
        }
        else {
            Pair<Integer, Integer> packageProps = getPackageProps(url);
            if (packageProps != null) {
                // Order of checks: second > 2 enables, second == 2 disables, otherwise first > 2
                // enables. E.g. (3, 1) enables, (3, 2) stays off, (2, 1) stays off from the reset
                // above. Null props also leave it off.
                if( packageProps.second > 2 ) {
                    setReadiumDocumentEnabled(true);
                }
                else if( packageProps.second == 2 ) {
                    setReadiumDocumentEnabled(false);
                }
                else if( packageProps.first > 2 ) {
                    setReadiumDocumentEnabled(true);
                }
            }
            mimeType = "application/epub+zip";
        }
        // The switch is set before construction and the URL after it, since setURL does nothing
        // without a valid native handle.
        Document document = new Document(mimeType, onDocumentListener);
        document.setURL(url);
        return document;
    }

    /**
     * Releases tracked renderers and iterators before the native document and the client last. The
     * lists are then cleared so they hold no released objects.
     */
    @Override protected void onRelease(long nativeHandle) {
        for( Renderer renderer: _rendererList ) {
            renderer.release();
        }
        _rendererList.clear();
        for( ContentIterator contentIterator: _contentIteratorList ) {
            contentIterator.release();
        }
        _contentIteratorList.clear();
        nativeRelease(nativeHandle);
        _documentClient.release();
    }

    public void setURL(String url) {
        if (isValid()) {
            if (!url.startsWith("file://"))
                url = "file://" + url;
            _url = url;
            nativeSetURL(getNativeHandle(), url);
        }
    }

    /**
     * Static and not tied to any instance. createDocument sets it before each construction.
     */
    public static void setReadiumDocumentEnabled(boolean readiumDocumentEnabled) {
        nativeSetReadiumDocumentEnabled(readiumDocumentEnabled);
    }

    public void setDocumentPassword(String password) {
        if (isValid())
            nativeSetDocumentPassword(getNativeHandle(), password);
    }

    /**
     * A null bookmark or a released document gives null without a native call. The native array
     * holds the page position then the bookmark, which Location unpacks.
     */
    public Location getLocationFromBookmark(String bookmark) {
        if (isValid() && bookmark != null) {
            Object[] o = nativeGetLocationFromBookmark(getNativeHandle(), bookmark);
            if (o != null)
                return new Location(this, o);
        }
        return null;
    }

    /**
     * Both locations must be non-null, since their bookmarks delimit the text.
     */
    public String getText(Location beginning, Location end) {
        if (isValid())
            return nativeGetText(getNativeHandle(), beginning.getBookmark(), end.getBookmark());
        return null;
    }

    /**
     * Same null rules as getLocationFromBookmark. The native array is unpacked by Location.
     */
    public Location getBeginning() {
        if (isValid()) {
            Object[] o = nativeGetBeginning(getNativeHandle());
            if (o != null)
                return new Location(this, o);
        }
        return null;
    }

    public Location getEnd() {
        if (isValid()) {
            Object[] o = nativeGetEnd(getNativeHandle());
            if (o != null)
                return new Location(this, o);
        }
        return null;
    }

    /**
     * Flags are packed into an int by dpdoc.SearchFlags.toInt. The native result holds two page
     * position/bookmark pairs, which Range splits. Returns null when native code returns null.
     */
    public Range findText(Location beginning, Location end, EnumSet<dpdoc.SearchFlags> searchFlagsEnumSet, String toFind) {
        if (isValid()) {
            Object[] o = nativeFindText(getNativeHandle(), beginning.getBookmark(), end.getBookmark(), dpdoc.SearchFlags.toInt(searchFlagsEnumSet), toFind);
            if (o != null)
                return new Range(this, o);
        }
        return null;
    }

    @Deprecated
    public List<SearchResult> findAllText(Location beginning, Location end, EnumSet<dpdoc.SearchFlags> searchFlagsEnumSet, String toFind) {
        if (isValid()) {
            Object[] o = nativeFindAllText(getNativeHandle(), beginning.getBookmark(), end.getBookmark(), dpdoc.SearchFlags.toInt(searchFlagsEnumSet), toFind);
            if (o != null) {
                // Native code returns the results flattened, 7 values per result
                int size = o.length / 7;
                List<SearchResult> searchResultList = new ArrayList<SearchResult>(size);
                List<Object> ol = Arrays.asList(o);
                // o.length must be a multiple of 7 for the last subList to fit. E.g. 14 values
                // give two results, from slices 0–7 and 7–14.
                for (int i = 0; i < o.length; i += 7) {
                    List<Object> so = ol.subList(i, i + 7);
                    searchResultList.add(new SearchResult(this, so.toArray()));
                }
                return searchResultList;
            }
        }
        return null;
    }

    public Location getLocationFromPagePosition(double pagePosition) {
        if (isValid()) {
            Object[] o = nativeGetLocationFromPagePosition(getNativeHandle(), pagePosition);
            if (o != null)
                return new Location(this, o);
        }
        return null;
    }

    /**
     * Adding to _rendererList ties the renderer's lifetime to this document, so onRelease releases
     * it. Returns null after release.
     */
    public Renderer createRenderer(final Renderer.OnRendererListener onRendererListener) throws NullPointerException {
        if (isValid()) {
            Renderer renderer = new Renderer(this, onRendererListener);
            _rendererList.add(renderer);
            return renderer;
        }
        return null;
    }

    /**
     * Same tracking as createRenderer, for a renderer bound to the given WebView.
     */
    public Renderer createWebViewRenderer(Renderer.OnRendererListener onRendererListener, WebView webView) throws NullPointerException {
        if (isValid()) {
            Renderer renderer = new Renderer(this, onRendererListener, webView);
            _rendererList.add(renderer);
            return renderer;
        }
        return null;
    }

    public int getPageCount() {
        // The native count is a double and the cast truncates it, e.g. 12.0 gives 12.
        if (isValid())
            return (int) nativeGetPageCount(getNativeHandle());
        return 0;
    }

    public String getURL() {
        if (isValid())
            return _url;
        return null;
    }

    /**
     * Calls native code with index 0, 1, 2 and so on until it returns null. E.g. two values cost
     * three calls and yield two items. While valid the result is never null, though it may be
     * empty.
     */
    public List<MetadataItem> getMetadata(MetaData metaData) {
        if (isValid()) {
            List<MetadataItem> metadataItemList = new ArrayList<MetadataItem>();
            int index = 0;
            Object o;
            do {
                o = nativeGetMetadata(getNativeHandle(), metaData.nameDC(), index);
                if (o != null)
                    metadataItemList.add(new MetadataItem((Object[]) o));
                index++;
            } while (o != null);
            return metadataItemList;
        }
        return null;
    }

    public TOCItem getTocRoot() {
        if (isValid()) {
            // Native code returns a plain Object, which is cast to Object[] for TOCItem.
            Object o = nativeGetTocRoot(getNativeHandle());
            if (o != null)
                return new TOCItem(this, (Object[]) o);
        }
        return null;
    }

    /**
     * Both enums cross to native code as ordinals, so their declaration order must match the
     * native numbering.
     */
    public dpdoc.PermReqStatus getPermission(dpdoc.PermReqObj permReqObj, dpdoc.PermReqOpr permReqOpr) {
        if (isValid())
            return dpdoc.PermReqStatus.valueOf(nativeGetPermission(getNativeHandle(), permReqObj.ordinal(), permReqOpr.ordinal()));
        return null;
    }

    public ContentIterator getContentIterator(EnumSet<dpdoc.ContentVariety> contentVarietyEnumSet, Location location) {
        if (isValid()) {
            // Only a handle greater than zero yields an iterator. The iterator is tracked so
            // onRelease releases it.
            int contentIteratorHandle = nativeGetContentIterator(getNativeHandle(), dpdoc.ContentVariety.toInt(contentVarietyEnumSet), location.getBookmark());
            if (contentIteratorHandle > 0) {
                ContentIterator contentIterator = new ContentIterator(this, contentIteratorHandle);
                _contentIteratorList.add(contentIterator);
                return contentIterator;
            }
        }
        return null;
    }

    public boolean isReadiumBasedDocument() {
        if (isValid())
            return nativeIsReadiumBasedDocument(getNativeHandle());
        return false;
    }

    /**
     * Callbacks relayed through DocumentClient. The boolean from canContinueProcessing is handed
     * back by the client to whoever asked it.
     */
    public interface OnDocumentListener {
        void reportDocumentError ( String errorText );
        void requestDocumentPassword ();
        void reportLoadingState ( dpdoc.LoadingState loadingState );
        boolean canContinueProcessing ( dpdoc.ProcessingKind processingKind );
        void requestLicense( String issuingAuthority, String encodedRequestXML);
        void reportErrorListChange();
    }

    /**
     * Never returns null. A released document or a null native result gives an empty list with all
     * flags false and no document attached, so its clear stays local.
     */
    public ErrorList getErrorList() {
        if (isValid()) {
            Object[] o = nativeGetErrorList(getNativeHandle());
            if (o != null)
                return new DocumentErrorList(this, o);
        }
        return new DocumentErrorList();
    }

    public dpdoc.PageProgressionDirection getPageProgressionDirection() {
        if (isValid()) {
            // The native value is used directly as an ordinal and must lie within the enum's
            // range.
            int v = nativeGetPageProgressionDirection(getNativeHandle());
            return dpdoc.PageProgressionDirection.values()[v];
        }
        return dpdoc.PageProgressionDirection.DEFAULT;
    }

    private native long nativeCreate(String mimeType, long onDocumentListener);
    private static native void nativeRelease(long nativeHandle);
    private static native void nativeSetURL(long nativeHandle, String url);
    private static native void nativeSetReadiumDocumentEnabled(boolean readiumDocumentEnabled);
    private static native void         nativeSetDocumentPassword( long nativeHandle, String password );
    private static native Object[]     nativeGetLocationFromBookmark(long nativeHandle, String bookmark);
    private static native String       nativeGetText(long nativeHandle, String from, String to);
    private static native Object[]     nativeGetBeginning(long nativeHandle);
    private static native Object[]     nativeGetEnd(long nativeHandle);
    private static native Object[]     nativeFindText(long nativeHandle, String from, String to, int searchFlags, String toFind);
    private static native Object[]     nativeFindAllText(long nativeHandle, String from, String to, int searchFlags, String toFind);
    private static native Object[]     nativeGetLocationFromPagePosition(long nativeHandle, double pagePosition);
    private static native Object[]     nativeGetMetadata(long nativeHandle, String nameDC, int index);
    private static native Object[]     nativeGetTocRoot(long nativeHandle);
    private static native double       nativeGetPageCount(long nativeHandle);
    private static native int          nativeGetPermission(long nativeHandle, int permReqObj, int permReqOpr);
    private static native int          nativeGetContentIterator(long nativeHandle, int contentVariety, String location);
    private static native boolean      nativeIsReadiumBasedDocument(long nativeHandle);
    private static native Object[]     nativeGetErrorList(long nativeHandle);
    private static native Object[]     nativeGetPackageProps(String url);
    private static native int          nativeGetPageProgressionDirection(long nativeHandle);

    /**
     * Records callback outcomes in fields for later polling. The loading state starts as LS_ERROR
     * until reported. Password requests and error reports set flags that are never reset, and
     * license requests are ignored.
     */
    public static class SimpleOnDocumentListener implements OnDocumentListener {
        private dpdoc.LoadingState loadingState = dpdoc.LoadingState.LS_ERROR;
        private boolean passwordProtected = false;
        private String documentError = null;
        private boolean hasErrors = false;

        public SimpleOnDocumentListener() {

        }

        public void reportLoadingState(dpdoc.LoadingState loadingState) {
            this.loadingState = loadingState;
        }

        public void requestLicense(String s, String s1) {

        }

        public void reportErrorListChange() {
            hasErrors = true;
        }

        public dpdoc.LoadingState getLoadingState() {
            return loadingState;
        }

        public boolean hasErrors() {
            return hasErrors;
        }

        public String getDocumentError() {
            return documentError;
        }

        public boolean canContinueProcessing(dpdoc.ProcessingKind processingKind) {
            // Only background processing is refused.
            if (processingKind == dpdoc.ProcessingKind.PK_BACKGROUND)
                return false;
            return true;
        }

        public boolean isPasswordProtected() {
            return passwordProtected;
        }

        public void reportDocumentError(String s) {
            hasErrors = true;
            documentError = s;
        }

        public void requestDocumentPassword() {
            passwordProtected = true;
        }
    }
}
