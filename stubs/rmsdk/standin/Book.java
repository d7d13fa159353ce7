// Stand-in (stubs/) for the document model of the native reading SDK: reads an EPUB (container.xml, OPF
// metadata and spine, NCX or nav table of contents) or a PDF (page objects, MediaBox, Info dictionary) into
// plain-text pages, with an EPUB's links. A DRM-protected book is refused: this stand-in holds no licence and
// decrypts nothing; a PDF encrypted by the standard security handler opens once its user password is given.
package rmsdk.standin;

import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

final class Book {
    static final String PROTECTED = "E_NOT_SUPPORTED: protected document, there is no licence here";
    static final int PAGE_CHARS = 2000;
    private static final String DC = "http://purl.org/dc/elements/1.1/";

    final List<String> pages = new ArrayList<>();
    /** spine item (EPUB) or page object (PDF) of each page */
    final List<Integer> sections = new ArrayList<>();
    /** values by SDK metadata name, e.g. "DC.title" */
    final Map<String, List<String>> metadata = new HashMap<>();
    final Toc toc = new Toc(0);
    /** natural page size of a PDF; 0 for a reflowable EPUB */
    double width, height;
    /** the links of each page, by page */
    final Map<Integer, List<Link>> links = new HashMap<>();

    /** a link's text on its page, and the page it leads to, or its URL if it leads out of the book */
    static final class Link {
        final int start, end;
        int page;
        final String url;

        Link(int start, int end, String url) {
            this.start = start;
            this.end = end;
            this.url = url;
        }
    }

    /** thrown for a password-protected document while its password is missing or wrong */
    static final class PasswordException extends IOException {
        PasswordException() {
            super("the document's password is missing or wrong");
        }
    }

    static final class Toc {
        String title = "";
        int page;
        final List<Toc> children = new ArrayList<>();

        Toc(int page) {
            this.page = page;
        }
    }

    List<Link> links(int page) {
        return links.containsKey(page) ? links.get(page) : new ArrayList<Link>();
    }

    int pageCount() {
        return pages.size();
    }

    String text(int page) {
        return page < pages.size() ? pages.get(page) : "";
    }

    /** page + offset / (length + 1): every offset of a page, its end included, lies before the next page */
    double position(int page, int offset) {
        return page + offset / (text(page).length() + 1.0);
    }

    /** {page, offset} of a page position, within the book; a position past its pages gives {pageCount, 0} */
    int[] split(double position) {
        int page = (int) Math.max(0, Math.min(pages.size(), Math.floor(position)));
        int length = text(page).length();
        int offset = (int) Math.max(0, Math.min(length, Math.round((position - page) * (length + 1))));
        return new int[]{page, offset};
    }

    private void add(String name, String value) {
        if (!value.isEmpty()) {
            if (!metadata.containsKey(name)) metadata.put(name, new ArrayList<String>());
            metadata.get(name).add(value);
        }
    }

    private void addPages(int section, String text) {
        do {
            int end = text.length();
            if (end > PAGE_CHARS) {
                end = PAGE_CHARS;
                for (int i = PAGE_CHARS; i > PAGE_CHARS / 2; i--) {
                    if (Character.isWhitespace(text.charAt(i))) {
                        end = i + 1;
                        break;
                    }
                }
            }
            pages.add(text.substring(0, end));
            sections.add(section);
            text = text.substring(end);
        } while (!text.isEmpty());
    }

    static Book epub(String path) throws IOException, XmlPullParserException {
        Book book = new Book();
        try (ZipFile zip = new ZipFile(path)) {
            if (zip.getEntry("META-INF/rights.xml") != null) throw new IOException(PROTECTED);
            XmlPullParser x = parser(read(zip, "META-INF/container.xml"));
            String opf = null;
            while (opf == null && x.next() != XmlPullParser.END_DOCUMENT) {
                if (x.getEventType() == XmlPullParser.START_TAG && x.getName().equals("rootfile"))
                    opf = x.getAttributeValue(null, "full-path");
            }
            if (opf == null) throw new IOException("no rootfile in META-INF/container.xml");
            String dir = opf.substring(0, opf.lastIndexOf('/') + 1), ncx = null, nav = null;
            Map<String, String> hrefs = new HashMap<>();
            List<String> spine = new ArrayList<>();
            x = parser(read(zip, opf));
            for (int e = x.next(); e != XmlPullParser.END_DOCUMENT; e = x.next()) {
                if (e != XmlPullParser.START_TAG) continue;
                String name = x.getName();
                if (DC.equals(x.getNamespace())) {
                    book.add("DC." + (name.equals("contributor") ? "contributors" : name), x.nextText().trim());
                } else if (name.equals("item")) {
                    String href = resolve(dir, x.getAttributeValue(null, "href"));
                    hrefs.put(x.getAttributeValue(null, "id"), href);
                    if ("application/x-dtbncx+xml".equals(x.getAttributeValue(null, "media-type"))) ncx = href;
                    String properties = x.getAttributeValue(null, "properties");
                    if (properties != null && properties.matches("(.* )?nav( .*)?")) nav = href;
                } else if (name.equals("itemref")) {
                    spine.add(hrefs.get(x.getAttributeValue(null, "idref")));
                }
            }
            Map<Link, String> targets = new HashMap<>();
            for (int i = 0; i < spine.size(); i++) {
                String html = spine.get(i) == null ? "" : new String(read(zip, spine.get(i)), StandardCharsets.UTF_8);
                Spanned spanned = Html.fromHtml(html.replaceAll("(?is)<(head|script|style)\\b.*?</\\1\\s*>", ""));
                String text = plain(spanned.toString());
                int first = book.pageCount();
                book.addPages(i, text);
                // each link's text, found in the page text in reading order
                int from = 0;
                for (URLSpan span : spanned.getSpans(0, spanned.length(), URLSpan.class)) {
                    String anchor = plain(spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString());
                    int at = anchor.isEmpty() ? -1 : text.indexOf(anchor, from);
                    if (at < 0 || span.getURL() == null) continue;
                    from = at + anchor.length();
                    int page = first;
                    while (at >= book.text(page).length() && page + 1 < book.pageCount()) {
                        at -= book.text(page).length();
                        page++;
                    }
                    String href = span.getURL();
                    boolean external = href.matches("[A-Za-z][A-Za-z0-9+.-]*:.*");
                    Link link = new Link(at, Math.min(at + anchor.length(), book.text(page).length()), external ? href : null);
                    if (!external) targets.put(link, href.startsWith("#") ? spine.get(i) : resolve(spine.get(i).substring(0, spine.get(i).lastIndexOf('/') + 1), href));
                    if (!book.links.containsKey(page)) book.links.put(page, new ArrayList<Link>());
                    book.links.get(page).add(link);
                }
            }
            for (Map.Entry<Link, String> target : targets.entrySet()) target.getKey().page = book.firstPage(spine, target.getValue());
            if (ncx != null) book.ncx(parser(read(zip, ncx)), ncx.substring(0, ncx.lastIndexOf('/') + 1), spine);
            else if (nav != null) book.nav(new String(read(zip, nav), StandardCharsets.UTF_8), nav.substring(0, nav.lastIndexOf('/') + 1), spine);
        }
        book.titleToc();
        return book;
    }

    /** the text as a page holds it: one space for a run of spaces, no blank line, none at either end */
    private static String plain(String text) {
        return text.replace('\uFFFC', ' ').replaceAll("[ \\t\\u00A0]+", " ").replaceAll(" ?\n[ \n]*", "\n").trim();
    }

    /** NCX: nested navPoints, each with its label text and content src; docTitle names the root */
    private void ncx(XmlPullParser x, String dir, List<String> spine) throws IOException, XmlPullParserException {
        Deque<Toc> open = new ArrayDeque<>();
        open.push(toc);
        for (int e = x.next(); e != XmlPullParser.END_DOCUMENT; e = x.next()) {
            if (e == XmlPullParser.START_TAG && x.getName().equals("navPoint")) {
                Toc item = new Toc(0);
                open.peek().children.add(item);
                open.push(item);
            } else if (e == XmlPullParser.START_TAG && x.getName().equals("text") && open.peek().title.isEmpty()) {
                open.peek().title = x.nextText().trim();
            } else if (e == XmlPullParser.START_TAG && x.getName().equals("content")) {
                open.peek().page = firstPage(spine, resolve(dir, x.getAttributeValue(null, "src")));
            } else if (e == XmlPullParser.END_TAG && x.getName().equals("navPoint")) {
                open.pop();
            }
        }
    }

    /** EPUB 3 navigation document: the links of its toc nav, as one level */
    private void nav(String html, String dir, List<String> spine) {
        Matcher nav = Pattern.compile("(?is)<nav[^>]*\"toc\"[^>]*>(.*?)</nav>").matcher(html);
        if (nav.find()) {
            Matcher a = Pattern.compile("(?is)<a[^>]*href=\"([^\"]*)\"[^>]*>(.*?)</a>").matcher(nav.group(1));
            while (a.find()) {
                Toc item = new Toc(firstPage(spine, resolve(dir, a.group(1))));
                item.title = Html.fromHtml(a.group(2)).toString().trim();
                toc.children.add(item);
            }
        }
    }

    /** the root of the table of contents bears the book's title when the book names none for it */
    private void titleToc() {
        if (toc.title.isEmpty() && metadata.containsKey("DC.title")) toc.title = metadata.get("DC.title").get(0);
    }

    int firstPage(List<String> spine, String href) {
        int section = Math.max(0, spine.indexOf(href));
        return Math.max(0, sections.indexOf(section));
    }

    /** a PDF; one encrypted by the standard security handler opens with its user password */
    static Book pdf(String path, String password) throws IOException {
        File file = new File(path);
        byte[] bytes = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(bytes);
        }
        String s = new String(bytes, StandardCharsets.ISO_8859_1);
        if (!s.contains("%PDF-")) throw new IOException("not a PDF file: " + path);
        // objects may sit compressed in object streams
        StringBuilder all = new StringBuilder(s);
        Matcher stream = Pattern.compile("<<[^<>]*/ObjStm[^<>]*>>\\s*stream\\r?\\n").matcher(s);
        while (stream.find()) all.append(inflate(bytes, stream.end()));
        Matcher encrypt = Pattern.compile("/Encrypt\\s+(\\d+)\\s+(\\d+)\\s+R").matcher(all);
        boolean encrypted = encrypt.find();
        if (encrypted) {
            Matcher object = Pattern.compile("(?s)(?<!\\d)" + encrypt.group(1) + "\\s+" + encrypt.group(2) + "\\s+obj(.*?)endobj").matcher(all);
            if (!object.find() || !object.group(1).matches("(?s).*/Filter\\s*/Standard\\b.*")) throw new IOException(PROTECTED);
            if (!PdfPassword.opens(object.group(1), all.toString(), password)) throw new PasswordException();
        }
        Book book = new Book();
        Matcher page = Pattern.compile("/Type\\s*/Page(?![A-Za-z])").matcher(all);
        while (page.find()) book.addPages(book.pageCount(), "");
        if (book.pageCount() == 0) throw new IOException("no pages in " + path);
        Matcher box = Pattern.compile("/MediaBox\\s*\\[\\s*(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)").matcher(all);
        // a page has a MediaBox; without one, PDF's default user space (US Letter) is taken
        boolean hasBox = box.find();
        book.width = hasBox ? Double.parseDouble(box.group(3)) - Double.parseDouble(box.group(1)) : 612;
        book.height = hasBox ? Double.parseDouble(box.group(4)) - Double.parseDouble(box.group(2)) : 792;
        Matcher info = Pattern.compile("/Info\\s+(\\d+)\\s+(\\d+)\\s+R").matcher(all);
        // the strings of an encrypted document are encrypted too: this stand-in decrypts nothing
        if (!encrypted && info.find()) {
            Matcher object = Pattern.compile("(?s)(?<!\\d)" + info.group(1) + "\\s+" + info.group(2) + "\\s+obj(.*?)endobj").matcher(all);
            if (object.find()) {
                String[][] names = {{"Title", "DC.title"}, {"Author", "DC.creator"}, {"Subject", "DC.subject"}};
                for (String[] name : names) {
                    Matcher value = Pattern.compile("/" + name[0] + "\\s*(\\((?:\\\\.|[^\\\\)])*\\)|<[0-9A-Fa-f\\s]*>)").matcher(object.group(1));
                    if (value.find()) book.add(name[1], pdfString(value.group(1)).trim());
                }
            }
        }
        book.titleToc();
        return book;
    }

    /** a PDF literal (escapes, octal codes) or hex string; UTF-16 when it starts with a byte order mark */
    private static String pdfString(String token) {
        byte[] b = pdfBytes(token);
        boolean utf16 = b.length > 1 && (b[0] & 0xff) == 0xfe && (b[1] & 0xff) == 0xff;
        return utf16 ? new String(b, 2, b.length - 2, StandardCharsets.UTF_16BE) : new String(b, StandardCharsets.ISO_8859_1);
    }

    /** the bytes of a PDF literal or hex string */
    static byte[] pdfBytes(String token) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (token.startsWith("<")) {
            String hex = token.replaceAll("[<>\\s]", "");
            for (int i = 0; i + 1 < hex.length(); i += 2) out.write(Integer.parseInt(hex.substring(i, i + 2), 16));
        } else {
            for (int i = 1; i < token.length() - 1; i++) {
                char c = token.charAt(i);
                if (c == '\\') {
                    c = token.charAt(++i);
                    int end = i;
                    while (end < i + 3 && token.charAt(end) >= '0' && token.charAt(end) <= '7') end++;
                    if (end > i) {
                        c = (char) Integer.parseInt(token.substring(i, end), 8);
                        i = end - 1;
                    } else if ("nrtbf".indexOf(c) >= 0) {
                        c = "\n\r\t\b\f".charAt("nrtbf".indexOf(c));
                    }
                }
                out.write(c);
            }
        }
        return out.toByteArray();
    }

    private static String inflate(byte[] bytes, int from) {
        Inflater inflater = new Inflater();
        inflater.setInput(bytes, from, bytes.length - from);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            while (!inflater.finished() && !inflater.needsInput() && !inflater.needsDictionary()) {
                out.write(buffer, 0, inflater.inflate(buffer));
            }
        } catch (DataFormatException e) {
            // not a Flate stream: nothing to read in it
        } finally {
            inflater.end();
        }
        return new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    private static XmlPullParser parser(byte[] xml) throws XmlPullParserException {
        XmlPullParser x = Xml.newPullParser();
        x.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        x.setInput(new ByteArrayInputStream(xml), null);
        return x;
    }

    private static byte[] read(ZipFile zip, String name) throws IOException {
        ZipEntry entry = zip.getEntry(name);
        if (entry == null) throw new IOException("missing " + name);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = zip.getInputStream(entry)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** the zip entry name of href (its #fragment dropped) relative to the folder dir */
    private static String resolve(String dir, String href) {
        Deque<String> parts = new ArrayDeque<>();
        for (String part : (dir + Uri.decode(href.replaceFirst("#.*", ""))).split("/")) {
            if (part.equals("..")) parts.pollLast();
            else if (!part.isEmpty() && !part.equals(".")) parts.add(part);
        }
        return String.join("/", parts);
    }
}
