/*
 * Stand-in for the text engine's FictionBook plugin (the engine itself is not in this project):
 * reads title, authors, language, genre and ISBN from the description of an .fb2 or .fb2.zip
 * file, and the cover from the binary that its coverpage names.
 */
package org.geometerplus.fbreader.formats;

import android.util.Base64;
import android.util.Xml;

import org.geometerplus.fbreader.book.AbstractBook;
import org.geometerplus.zlibrary2.core.filesystem.ZLFile;
import org.geometerplus.zlibrary2.core.image.ZLFileImageProxy;
import org.geometerplus.zlibrary2.core.image.ZLImage;
import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.InputStream;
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
