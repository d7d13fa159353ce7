// Stand-in (stubs/) for the native side of the reading/DRM SDK behind System.loadLibrary("rmsdk"): the C
// library stubs/rmsdk/rmsdk.c forwards each native method of com.talmetix.android.adobe.rmsdk to the method
// here named <Class>_<method> (or to the shared nativeCreate/nativeRelease of the plain peers) and calls back
// the Java peers as native code would. Documents open from their files (Book) and report their loading state;
// locations and bookmarks are page positions; pages paint plain; a click on a link follows it; a PDF with a user
// password asks its client for it (PdfPassword). Every DRM workflow is refused.
package rmsdk.standin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

final class RmsdkStandIn {
    static final String TAG = "rmsdk";
    static final String REFUSED = "E_NOT_SUPPORTED: there is no DRM service here";
    /** the viewport of a renderer that was given none */
    static final double DEFAULT_WIDTH = 600, DEFAULT_HEIGHT = 800;
    /** height of a range box, about one line of text */
    static final double LINE = 16;

    private static final Map<Long, Object> objects = new ConcurrentHashMap<>();
    private static final AtomicLong lastHandle = new AtomicLong();
    private static boolean verbose;

    private RmsdkStandIn() {
    }

    /** Called by the C side: the method for a native, its JNI signature suffix ("__JJ") dropped. */
    static Method method(String nativeName) {
        String name = nativeName.replaceFirst("__.*", "");
        Method shared = null;
        for (Method m : RmsdkStandIn.class.getDeclaredMethods()) {
            if (m.getName().equals(name)) return m;
            if (m.getName().startsWith("native") && name.endsWith("_" + m.getName())) shared = m;
        }
        if (shared == null) throw new NoSuchMethodError(nativeName);
        return shared;
    }

    private static long add(Object object) {
        long handle = lastHandle.incrementAndGet();
        objects.put(handle, object);
        return handle;
    }

    @SuppressWarnings("unchecked")
    private static <T> T get(long handle) {
        return (T) objects.get(handle);
    }

    /** Calls a method of a Java peer as JNI does, whatever the access of its class. */
    private static void callBack(Object peer, String name, Object... args) {
        for (Method m : peer.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                try {
                    m.setAccessible(true);
                    m.invoke(peer, args);
                    return;
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new NoSuchMethodError(name);
    }

    // The plain peers (document, renderer, DRM and library listener clients, providers): kept by handle.

    static long nativeCreate(Object peer) {
        return add(peer);
    }

    static void nativeRelease(long handle) {
        objects.remove(handle);
    }

    // RMSDKAndroidBridge, dp

    static void RMSDKAndroidBridge_nativeCreate(Object bridge) {
    }

    static void RMSDKAndroidBridge_nativeSetVerbose(boolean debug) {
        verbose = debug;
    }

    static void dp_nativeSetVersionInfo(String key, String value) {
        if (verbose) Log.d(TAG, key + ": " + value);
    }

    static void RMSDKAndroidBridge_nativeInitialize() {
    }

    static void RMSDKAndroidBridge_nativeRelease() {
    }

    // ResourceProvider, NetProvider: this stand-in asks for no resource and opens no stream

    static void ResourceProvider_nativeSetProvider(long handle) {
    }

    static void NetProvider_nativeSetProvider(long handle) {
    }

    // Document

    private static final class Doc {
        final String mimeType;
        final Object client;
        Book book = new Book();
        String error;
        /** the file of a document that waits for its password */
        String path;

        Doc(String mimeType, Object client) {
            this.mimeType = mimeType;
            this.client = client;
        }
    }

    private static Book book(long document) {
        return ((Doc) get(document)).book;
    }

    private static double parse(String bookmark) {
        try {
            return Double.parseDouble(bookmark);
        } catch (NumberFormatException | NullPointerException e) {
            return Double.NaN;
        }
    }

    /** a Location: {Double page position, String bookmark}, the bookmark being that position */
    private static Object[] location(Book book, int page, int offset) {
        double position = book.position(page, offset);
        return new Object[]{position, Double.toString(position)};
    }

    private static Object[] location(Book book, double position) {
        int[] at = book.split(position);
        return location(book, at[0], at[1]);
    }

    private static Object[] concat(Object[] a, Object[] b) {
        Object[] all = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    static long Document_nativeCreate(Object document, String mimeType, long client) {
        return add(new Doc(mimeType, get(client)));
    }

    static void Document_nativeSetURL(long handle, String url) {
        open(get(handle), url.startsWith("file://") ? url.substring("file://".length()) : url, null);
    }

    /** a document that needs a password asks its client for it, and again while the one given is wrong */
    private static void open(Doc doc, String path, String password) {
        try {
            doc.book = "application/pdf".equals(doc.mimeType) ? Book.pdf(path, password) : Book.epub(path);
            doc.path = null;
        } catch (Book.PasswordException e) {
            doc.path = path;
            callBack(doc.client, "requestDocumentPassword");
            return;
        } catch (Exception e) {
            doc.error = e.getMessage() != null ? e.getMessage() : e.toString();
            if (verbose) Log.d(TAG, path + ": " + doc.error);
            callBack(doc.client, "reportDocumentError", doc.error);
            callBack(doc.client, "reportLoadingState", 3); // LS_ERROR
            return;
        }
        callBack(doc.client, "reportLoadingState", 2); // LS_COMPLETE
    }

    static void Document_nativeSetReadiumDocumentEnabled(boolean enabled) {
        // no document is laid out in a WebView here
    }

    static boolean Document_nativeIsReadiumBasedDocument(long handle) {
        return false;
    }

    static void Document_nativeSetDocumentPassword(long handle, String password) {
        Doc doc = get(handle);
        if (doc.path != null) open(doc, doc.path, password);
    }

    static double Document_nativeGetPageCount(long handle) {
        return book(handle).pageCount();
    }

    static Object[] Document_nativeGetBeginning(long handle) {
        return location(book(handle), 0, 0);
    }

    /** after the last character of the last page */
    static Object[] Document_nativeGetEnd(long handle) {
        Book book = book(handle);
        int last = Math.max(0, book.pageCount() - 1);
        return location(book, last, book.text(last).length());
    }

    static Object[] Document_nativeGetLocationFromPagePosition(long handle, double position) {
        return location(book(handle), position);
    }

    static Object[] Document_nativeGetLocationFromBookmark(long handle, String bookmark) {
        double position = parse(bookmark);
        return Double.isNaN(position) ? null : location(book(handle), position);
    }

    static int Location_nativeCompare(long document, String a, String b) {
        return Integer.signum(Double.compare(parse(a), parse(b)));
    }

    static String Document_nativeGetText(long handle, String from, String to) {
        Book book = book(handle);
        int[] a = book.split(parse(from)), z = book.split(parse(to));
        StringBuilder text = new StringBuilder();
        for (int page = a[0]; page <= z[0] && page < book.pageCount(); page++) {
            String t = book.text(page);
            int start = page == a[0] ? a[1] : 0, end = page == z[0] ? z[1] : t.length();
            if (start < end) text.append(t, start, end);
            if (page < z[0] && page + 1 < book.pageCount()) text.append('\n');
        }
        return text.toString();
    }

    /** the first match at or after from that ends by to, as a Range of two Locations; SF_MATCH_CASE is heeded */
    static Object[] Document_nativeFindText(long handle, String from, String to, int flags, String query) {
        Book book = book(handle);
        int[] a = book.split(parse(from)), z = book.split(parse(to));
        boolean ignoreCase = (flags & 0x1) == 0;
        for (int page = a[0]; !query.isEmpty() && page <= z[0] && page < book.pageCount(); page++) {
            String t = book.text(page);
            int end = page == z[0] ? z[1] : t.length();
            for (int i = page == a[0] ? a[1] : 0; i + query.length() <= end; i++) {
                if (t.regionMatches(ignoreCase, i, query, 0, query.length()))
                    return concat(location(book, page, i), location(book, page, i + query.length()));
            }
        }
        return null;
    }

    static Object[] Document_nativeGetMetadata(long handle, String name, int index) {
        List<String> values = book(handle).metadata.get(name);
        return values != null && index < values.size() ? new Object[]{values.get(index)} : null;
    }

    /** the root: {Integer child count, String title} */
    static Object[] Document_nativeGetTocRoot(long handle) {
        Book.Toc root = book(handle).toc;
        return new Object[]{root.children.size(), root.title};
    }

    /** a child: {Double page position, String bookmark, Integer child count, String title} */
    static Object[] TOCItem_nativeGetChild(long document, int index, int[] path) {
        Book book = book(document);
        Book.Toc item = book.toc;
        for (int i : path) item = item.children.get(i);
        if (index < 0 || index >= item.children.size()) return null;
        item = item.children.get(index);
        return concat(location(book, item.page, 0), new Object[]{item.children.size(), item.title});
    }

    /** {Boolean fatal, Boolean errors, Boolean warnings, String...}, empty when there is none */
    static Object[] Document_nativeGetErrorList(long handle) {
        Doc doc = get(handle);
        return doc.error == null ? new Object[0] : new Object[]{true, true, false, doc.error};
    }

    // ContentIterator: steps over the text a word, a sign or a page break at a time

    private static final class Cursor {
        final Book book;
        int page, offset;

        Cursor(Book book, int[] at) {
            this.book = book;
            page = at[0];
            offset = at[1];
        }
    }

    static int Document_nativeGetContentIterator(long handle, int variety, String bookmark) {
        Book book = book(handle);
        return (int) add(new Cursor(book, book.split(parse(bookmark))));
    }

    static String ContentIterator_nativeNext(long handle, int flags) {
        Cursor c = get(handle);
        String t = c.book.text(c.page);
        if (c.offset < t.length()) {
            int end = c.offset + 1;
            while (Character.isLetterOrDigit(t.charAt(c.offset)) && end < t.length() && Character.isLetterOrDigit(t.charAt(end))) end++;
            String unit = t.substring(c.offset, end);
            c.offset = end;
            return unit;
        }
        if (c.page + 1 >= c.book.pageCount()) return null;
        c.page++;
        c.offset = 0;
        return "\n";
    }

    static String ContentIterator_nativePrevious(long handle, int flags) {
        Cursor c = get(handle);
        if (c.page >= c.book.pageCount()) {
            if (c.page == 0) return null;
            c.page--;
            c.offset = c.book.text(c.page).length();
        }
        String t = c.book.text(c.page);
        if (c.offset > 0) {
            int start = c.offset - 1;
            while (Character.isLetterOrDigit(t.charAt(c.offset - 1)) && start > 0 && Character.isLetterOrDigit(t.charAt(start - 1))) start--;
            String unit = t.substring(start, c.offset);
            c.offset = start;
            return unit;
        }
        if (c.page == 0) return null;
        c.page--;
        c.offset = c.book.text(c.page).length();
        return "\n";
    }

    static Object[] ContentIterator_nativeGetCurentPosition(long handle) {
        Cursor c = get(handle);
        return location(c.book, c.page, c.offset);
    }

    // Renderer: one page a screen, painted plain; the text of a page runs down its viewport

    private static final class View {
        final Book book;
        final Object client;
        int page, pagingMode;
        boolean externalLinks;
        double width = DEFAULT_WIDTH, height = DEFAULT_HEIGHT;
        double[] margins = new double[4];
        /** scale x, skew x, skew y, scale y, translate x, translate y */
        double[] environment = {1, 0, 0, 1, 0, 0};

        View(Book book, Object client) {
            this.book = book;
            this.client = client;
        }

        String text() {
            return book.text(page);
        }

        /** the offset on this page at device height y */
        int offsetAt(double y) {
            double top = margins[1], bottom = height - margins[3];
            double fraction = ((y - environment[5]) / environment[3] - top) / Math.max(1, bottom - top);
            return (int) Math.round(Math.max(0, Math.min(1, fraction)) * text().length());
        }

        /** the device height of an offset on this page */
        double yOf(int offset) {
            double top = margins[1], bottom = height - margins[3];
            double fraction = text().isEmpty() ? 0 : offset / (double) text().length();
            return (top + fraction * (bottom - top)) * environment[3] + environment[5];
        }

        void pageChanged() {
            int count = book.pageCount();
            boolean previous = page > 0, next = page + 1 < count;
            // orientation RO_AUTO; left, right, previous, next, fixed layout, and a Boolean read at the
            // spine item count's place; total pages, visible pages, first visible page and spine item
            callBack(client, "reportPageChanged", (Object) new Object[]{0, previous, next, previous, next,
                    book.width > 0, book.sections.size() > 1, count, 1, page, page < count ? book.sections.get(page) : 0});
        }
    }

    /** 0, no renderer, for a document that failed to load */
    static long Renderer_nativeCreate(long document, long client) {
        return ((Doc) get(document)).error != null ? 0 : add(new View(book(document), get(client)));
    }

    static boolean Renderer_nativeNextScreen(long handle) {
        View v = get(handle);
        if (v.page + 1 >= v.book.pageCount()) return false;
        v.page++;
        v.pageChanged();
        return true;
    }

    static boolean Renderer_nativePreviousScreen(long handle) {
        View v = get(handle);
        if (v.page == 0) return false;
        v.page--;
        v.pageChanged();
        return true;
    }

    static void Renderer_nativeNavigateToLocation(long handle, String bookmark) {
        View v = get(handle);
        v.page = Math.max(0, Math.min(v.book.pageCount() - 1, v.book.split(parse(bookmark))[0]));
        v.pageChanged();
    }

    static boolean Renderer_nativeIsAtEnd(long handle) {
        View v = get(handle);
        return v.page + 1 >= v.book.pageCount();
    }

    static boolean Renderer_nativeIsAtBeginning(long handle) {
        return ((View) get(handle)).page == 0;
    }

    static Object[] Renderer_nativeGetScreenBeginning(long handle) {
        View v = get(handle);
        return location(v.book, v.page, 0);
    }

    static Object[] Renderer_nativeGetCurrentLocation(long handle) {
        return Renderer_nativeGetScreenBeginning(handle);
    }

    static Object[] Renderer_nativeGetScreenEnd(long handle) {
        View v = get(handle);
        return location(v.book, v.page, v.text().length());
    }

    /** a white page with its number at the foot */
    static void Renderer_nativePaint(long handle, int x, int y, int width, int height, Bitmap bitmap) {
        View v = get(handle);
        width = Math.min(width, bitmap.getWidth() - x);
        height = Math.min(height, bitmap.getHeight() - y);
        if (width <= 0 || height <= 0) return;
        int[] white = new int[width * height];
        Arrays.fill(white, Color.WHITE);
        bitmap.setPixels(white, 0, width, x, y, width, height);
        Paint paint = new Paint();
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(Math.max(8, height / 40f));
        new Canvas(bitmap).drawText((v.page + 1) + " / " + v.book.pageCount(), x + width / 2f, y + height - paint.getTextSize(), paint);
    }

    static Object[] Renderer_nativeGetNaturalSize(long handle) {
        View v = get(handle);
        return v.book.width > 0 ? new Object[]{0.0, 0.0, v.book.width, v.book.height} : new Object[]{0.0, 0.0, v.width, v.height};
    }

    static void Renderer_nativeSetViewport(long handle, double width, double height, boolean usingBiggerFonts) {
        View v = get(handle);
        v.width = width;
        v.height = height;
    }

    static void Renderer_nativeSetMargins(long handle, double left, double top, double right, double bottom) {
        ((View) get(handle)).margins = new double[]{left, top, right, bottom};
    }

    static void Renderer_nativeSetEnvironmentMatrix(long handle, double[] matrix) {
        ((View) get(handle)).environment = matrix.clone();
    }

    static int Renderer_nativeGetPagingMode(long handle) {
        return ((View) get(handle)).pagingMode;
    }

    static void Renderer_nativeSetPagingMode(long handle, int pagingMode) {
        ((View) get(handle)).pagingMode = pagingMode;
    }

    static Object[] Renderer_nativeHitTest(long handle, double x, double y, int flags) {
        View v = get(handle);
        return location(v.book, v.page, v.offsetAt(y));
    }

    /** the word at the point, as a Range, or null off a word */
    static Object[] Renderer_nativeGetWordBoundary(long handle, double x, double y, int flags, int words, boolean wholePages) {
        View v = get(handle);
        String t = v.text();
        int start = v.offsetAt(y), end = start;
        while (start > 0 && Character.isLetterOrDigit(t.charAt(start - 1))) start--;
        while (end < t.length() && Character.isLetterOrDigit(t.charAt(end))) end++;
        return start == end ? null : concat(location(v.book, v.page, start), location(v.book, v.page, end));
    }

    /** {starts before, ends before, starts after, ends after this screen} and the box it covers on it */
    static Object[] Renderer_nativeGetRangeInfo(long handle, String start, String end) {
        View v = get(handle);
        double from = parse(start), to = parse(end);
        double first = v.book.position(v.page, 0), last = v.book.position(v.page, v.text().length());
        Object[] info = {from < first, to < first, from > last, to > last};
        if (to < first || from > last) return info;
        double top = v.yOf(from < first ? 0 : v.book.split(from)[1]);
        double bottom = Math.max(top + LINE, v.yOf(to > last ? v.text().length() : v.book.split(to)[1]));
        double left = v.margins[0] * v.environment[0] + v.environment[4], right = (v.width - v.margins[2]) * v.environment[0] + v.environment[4];
        return concat(info, new Object[]{left, top, right, bottom});
    }

    static boolean Renderer_nativeHibernate(long handle) {
        return true;
    }

    static void Renderer_nativeWakeUp(long handle) {
    }

    static void Renderer_nativeSetPlayMode(long handle, int playMode) {
        // plain pages play nothing
    }

    static void Renderer_nativeAllowExternalLinks(long handle, boolean state) {
        ((View) get(handle)).externalLinks = state;
    }

    /**
     * A click on a link into the book turns to its page and reports the link under the pointer; a click on one
     * out of it hands its URL to the client, if external links are allowed.
     */
    static void Renderer_nativeHandleMouseEvent(long handle, int x, int y, int type, int button, int modifiers) {
        View v = get(handle);
        if (type != 3) return; // MOUSE_CLICK
        int offset = v.offsetAt(y);
        for (Book.Link link : v.book.links(v.page)) {
            if (offset < link.start || offset > link.end) continue;
            if (link.url == null) {
                v.page = link.page;
                v.pageChanged();
                callBack(v.client, "reportMouseLocationInfo", 0, 0, 4, "#page" + (link.page + 1), ""); // HT_NONE, CT_POINTER
                callBack(v.client, "reportInternalNavigation");
            } else if (v.externalLinks) {
                callBack(v.client, "navigateToURL", link.url, "");
            }
            return;
        }
    }

    static void Renderer_nativeSetDefaultFontSize(long handle, double size) {
        // pages are split by characters, not laid out in a font
    }

    // DRMProcessor: activation, sign-in, deactivation, fulfilment, sync: every workflow is refused

    static long DRMProcessor_nativeCreate(Object processor, long client) {
        return add(get(client));
    }

    static int DRMProcessor_nativeInitWorkflows(long handle, int flags, byte[] data) {
        return flags;
    }

    static int DRMProcessor_nativeInitSignInWorkflow(long handle, int flags, String user, String password, String authority) {
        return flags;
    }

    static int DRMProcessor_nativeInitSyncToDeviceWorkflow(long handle, int flags, String from, String to, boolean flush) {
        return flags;
    }

    static int DRMProcessor_nativeInitDeactivateWorkflow(long handle, int flags, int activation, String user, String password) {
        return flags;
    }

    /** reports the error of each started workflow, then that all of them are over */
    static void DRMProcessor_nativeStartWorkflows(long handle, int flags) {
        Object client = get(handle);
        for (int bit = 1; bit != 0; bit <<= 1) {
            if ((flags & bit) != 0) {
                if (verbose) Log.d(TAG, "workflow 0x" + Integer.toHexString(bit) + " refused");
                callBack(client, "reportWorkflowError", bit, REFUSED);
            }
        }
        callBack(client, "workflowsDone", flags, null);
    }

    /** no activation: six entries would make one */
    static Object[] DRMProcessor_nativeGetActivations(long handle) {
        return new Object[0];
    }

    static void DRMProcessor_nativeSetUser(long handle, String user) {
    }

    static void DRMProcessor_nativeReset(long handle) {
    }

    // Library: with no DRM service no library sync starts, so its listeners never hear a message

    static long Library_nativeCreate() {
        return add(new Object());
    }

    static void Library_nativeAddListener(long library, long listener) {
    }

    static void Library_nativeRemoveListener(long library, long listener) {
    }
}
