/*
 * Stand-in for the text engine's FictionBook plugin (the engine itself is not in this project):
 * reads title, authors, language, genre and ISBN from the description of an .fb2 or .fb2.zip
 * file, the cover from the binary that its coverpage names, and the paragraphs of its main body
 * with the titled sections as contents.
 */
package org.geometerplus.fbreader.formats;

import android.util.Base64;
import android.util.Xml;

import org.geometerplus.fbreader.book.AbstractBook;
import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.zlibrary2.core.filesystem.ZLFile;
import org.geometerplus.zlibrary2.core.image.ZLFileImageProxy;
import org.geometerplus.zlibrary2.core.image.ZLImage;
import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

class FB2Plugin extends FormatPlugin {
    /** The .fb2 document of the file, unpacked from the first .fb2 entry of a zip. */
    static InputStream open(ZLFile file) throws IOException {
        InputStream in = file.getInputStream();
        if (file.getExtension().equals("fb2.zip")) {
            ZipInputStream zip = new ZipInputStream(in);
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                if (entry.getName().toLowerCase().endsWith(".fb2")) {
                    return zip;
                }
            }
            zip.close();
            throw new IOException("No .fb2 entry in " + file.getPath());
        }
        return in;
    }

    static XmlPullParser parser(InputStream in) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(in, null);
        return parser;
    }

    @Override
    public void readMetainfo(AbstractBook book) throws BookReadingException {
        try (InputStream in = open(ZLFile.createFileByPath(book.getPath()))) {
            XmlPullParser parser = parser(in);
            boolean titleInfo = false;
            StringBuilder author = null;
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                String name = parser.getName();
                if (event == XmlPullParser.START_TAG) {
                    if (name.equals("title-info")) {
                        titleInfo = true;
                    } else if (name.equals("body")) {
                        break;
                    } else if (titleInfo && name.equals("author")) {
                        author = new StringBuilder();
                    } else if (author != null && (name.equals("first-name") || name.equals("middle-name")
                            || name.equals("last-name") || name.equals("nickname"))) {
                        String part = parser.nextText().trim();
                        if (!part.isEmpty()) {
                            author.append(author.length() > 0 ? " " : "").append(part);
                        }
                    } else if (titleInfo && name.equals("book-title")) {
                        book.setTitle(parser.nextText().trim());
                    } else if (titleInfo && name.equals("lang")) {
                        book.setLanguage(parser.nextText().trim());
                    } else if (titleInfo && name.equals("genre") && book.getType() == null) {
                        book.setType(parser.nextText().trim());
                    } else if (name.equals("isbn")) {
                        book.addUid("ISBN", parser.nextText().trim());
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if (name.equals("title-info")) {
                        titleInfo = false;
                    } else if (author != null && name.equals("author")) {
                        if (author.length() > 0) {
                            book.addAuthor(author.toString());
                        }
                        author = null;
                    }
                }
            }
        } catch (Exception e) {
            throw new BookReadingException(e);
        }
    }

    /** the elements of a body whose text is a paragraph */
    private static final List<String> PARAGRAPHS = Arrays.asList("p", "v", "subtitle", "text-author");

    /**
     * Each paragraph of the first body is a paragraph of the text, a title's too; a section that
     * opens with a title is an entry of the contents at that title, under the entry of the titled
     * section around it.
     */
    @Override
    public void readModel(BookModel model) throws BookReadingException {
        try (InputStream in = open(ZLFile.createFileByPath(model.Book.getPath()))) {
            XmlPullParser parser = parser(in);
            Deque<TOCTree> sections = new ArrayDeque<>();
            sections.push(model.TOCTree);
            boolean body = false;
            StringBuilder paragraph = null, title = null;
            int titleParagraph = 0;
            String opened = null;
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                String name = parser.getName();
                if (event == XmlPullParser.START_TAG) {
                    if (name.equals("body")) {
                        body = true;
                    } else if (body && name.equals("section")) {
                        sections.push(sections.peek());
                    } else if (body && name.equals("title") && "section".equals(opened)) {
                        title = new StringBuilder();
                        titleParagraph = model.getTextModel().getParagraphsNumber();
                    } else if (body && PARAGRAPHS.contains(name)) {
                        paragraph = new StringBuilder();
                    }
                    opened = name;
                } else if (event == XmlPullParser.TEXT && paragraph != null) {
                    paragraph.append(parser.getText());
                } else if (event == XmlPullParser.END_TAG) {
                    if (name.equals("body")) {
                        break;
                    } else if (paragraph != null && PARAGRAPHS.contains(name)) {
                        model.getTextModel().addParagraph(paragraph.toString());
                        if (title != null) {
                            title.append(title.length() > 0 ? " " : "").append(paragraph.toString().trim().replaceAll("\\s+", " "));
                        }
                        paragraph = null;
                    } else if (title != null && name.equals("title")) {
                        sections.pop();
                        sections.push(new TOCTree(sections.peek(), title.toString(), new TOCTree.Reference(titleParagraph)));
                        title = null;
                    } else if (name.equals("section")) {
                        sections.pop();
                    }
                }
            }
        } catch (Exception e) {
            throw new BookReadingException(e);
        }
    }

    @Override
    public ZLImage readCover(final ZLFile file) {
        return new ZLFileImageProxy(file.getPath(), () -> readCoverBytes(file));
    }

    /** The decoded binary named by the coverpage's image, or null without a cover. */
    private static byte[] readCoverBytes(ZLFile file) throws Exception {
        try (InputStream in = open(file)) {
            XmlPullParser parser = parser(in);
            String coverId = null;
            boolean coverpage = false;
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if (name.equals("coverpage")) {
                        coverpage = true;
                    } else if (coverpage && name.equals("image") && coverId == null) {
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            if (parser.getAttributeName(i).endsWith("href")) {
                                coverId = parser.getAttributeValue(i).replaceFirst("^#", "");
                            }
                        }
                    } else if (name.equals("binary") && coverId != null
                            && coverId.equals(parser.getAttributeValue(null, "id"))) {
                        return Base64.decode(parser.nextText().trim(), Base64.DEFAULT);
                    }
                } else if (event == XmlPullParser.END_TAG && parser.getName().equals("coverpage")) {
                    coverpage = false;
                }
            }
        }
        return null;
    }
}
