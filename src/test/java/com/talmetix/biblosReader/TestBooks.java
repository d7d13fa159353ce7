package com.talmetix.biblosReader;

import android.database.Cursor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Small book files of each format the app reads, written for the tests. */
public final class TestBooks {
    /** The column's values in the cursor's rows, which it closes; none for a null cursor. */
    public static List<String> column(Cursor cursor, String name) {
        List<String> values = new ArrayList<>();
        while (cursor != null && cursor.moveToNext()) {
            values.add(cursor.getString(cursor.getColumnIndexOrThrow(name)));
        }
        if (cursor != null) {
            cursor.close();
        }
        return values;
    }

    public static File epub(File file) throws IOException {
        file.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            String[] entries = {"mimetype", "application/epub+zip",
                    "META-INF/container.xml", "<container><rootfiles><rootfile full-path=\"OEBPS/book.opf\"/></rootfiles></container>",
                    "OEBPS/book.opf", "<package xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><metadata><dc:title>Two Nights</dc:title>"
                    + "<dc:creator>Ann Author</dc:creator><dc:creator>Bo Writer</dc:creator><dc:language>en</dc:language><dc:description>A short story of two rainy nights.</dc:description></metadata><manifest>"
                    + "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/><item id=\"a\" href=\"a.xhtml\"/>"
                    + "<item id=\"b\" href=\"text/b.xhtml\"/></manifest><spine toc=\"ncx\"><itemref idref=\"a\"/><itemref idref=\"b\"/></spine></package>",
                    "OEBPS/a.xhtml", "<html><head><title>One</title></head><body><p>It was a dark night.</p></body></html>",
                    "OEBPS/text/b.xhtml", "<html><body><p><a href=\"../a.xhtml\">It rained &amp; rained.</a></p></body></html>",
                    "OEBPS/toc.ncx", "<ncx><navMap><navPoint><navLabel><text>One</text></navLabel><content src=\"a.xhtml\"/></navPoint>"
                    + "<navPoint><navLabel><text>Two</text></navLabel><content src=\"text/b.xhtml#top\"/></navPoint></navMap></ncx>"};
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry(entries[i]));
                zip.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    public static File pdf(File file) throws IOException {
        return write(file, "%PDF-1.4\n1 0 obj <</Type /Catalog /Pages 2 0 R>> endobj\n"
                + "2 0 obj <</Type /Pages /Kids [3 0 R 4 0 R 5 0 R] /Count 3 /MediaBox [0 0 200 300]>> endobj\n"
                + "3 0 obj <</Type /Page /Parent 2 0 R>> endobj\n4 0 obj <</Type /Page /Parent 2 0 R>> endobj\n"
                + "5 0 obj <</Type /Page /Parent 2 0 R>> endobj\n6 0 obj <</Title (Three \\(plain\\) pages) /Author (Ann Author)>> endobj\n"
                + "trailer <</Root 1 0 R /Info 6 0 R>>\n%%EOF\n");
    }

    /** A one-page PDF whose user password is "secret" (the standard security handler, revision 2). */
    public static File protectedPdf(File file) throws IOException {
        String id = "<0123456789abcdef0123456789abcdef>";
        return write(file, "%PDF-1.4\n1 0 obj <</Type /Catalog /Pages 2 0 R>> endobj\n"
                + "2 0 obj <</Type /Pages /Kids [3 0 R] /Count 1 /MediaBox [0 0 200 300]>> endobj\n3 0 obj <</Type /Page /Parent 2 0 R>> endobj\n"
                + "4 0 obj <</Filter /Standard /V 1 /R 2 /P -4 /O <92fe0f4454ad4c9644693f33c07cb54f587dce1e2682fe9ecea6107a1ef630dd>"
                + " /U <49ecc2152a5aa9a4640923d0daf38ac2ceab69380b5caf562e5b9c72ee266a25>>> endobj\n"
                + "trailer <</Root 1 0 R /Encrypt 4 0 R /ID [" + id + " " + id + "]>>\n%%EOF\n");
    }

    /** An ACSM token; thumbnail is the cover's URL, or null for none. */
    public static File acsm(File file, String thumbnail) throws IOException {
        return write(file, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<fulfillmentToken fulfillmentType=\"buy\" xmlns=\"http://ns.adobe.com/adept\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
                + "<operatorURL>https://store.example.com/fulfillment</operatorURL><transaction>order-42</transaction>"
                + "<resourceItemInfo><resource>urn:uuid:00000000-0000-0000-0000-000000000002</resource><metadata>"
                + "<dc:title>A Sample Book</dc:title><dc:creator>Ann Author</dc:creator><dc:publisher>Sample Press</dc:publisher>"
                + "<dc:language>en</dc:language><dc:format>application/epub+zip</dc:format>"
                + (thumbnail == null ? "" : "<thumbnailURL>" + thumbnail + "</thumbnailURL>")
                + "</metadata><src>https://store.example.com/media/book.epub</src><downloadType>simple</downloadType>"
                + "</resourceItemInfo></fulfillmentToken>");
    }

    public static File fb2(File file) throws IOException {
        return fb2(file, 0);
    }

    /** The tales, each told with as many paragraphs more before its last. */
    public static File fb2(File file, int more) throws IOException {
        return write(file, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<FictionBook xmlns=\"http://www.gribuser.ru/xml/fictionbook/2.0\"><description><title-info>"
                + "<genre>sf</genre><author><first-name>Cy</first-name><last-name>Teller</last-name></author>"
                + "<book-title>Tales</book-title><lang>de</lang></title-info></description>"
                + "<body><section><title><p>First tale</p></title>" + "<p>The sea was calm.</p>".repeat(more)
                + "<p>Once upon a time there was a lighthouse.</p></section>"
                + "<section><title><p>Second tale</p></title>" + "<p>The sea was calm.</p>".repeat(more)
                + "<p>The keeper lit the lamp every night.</p></section></body></FictionBook>");
    }

    public static File txt(File file) throws IOException {
        return txt(file, 0);
    }

    /** The story, with as many paragraphs more between its first and its last. */
    public static File txt(File file, int more) throws IOException {
        return write(file, "A plain story.\n\n" + "It goes on.\n\n".repeat(more) + "It has two paragraphs and a lantern.\n");
    }

    public static File write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
        return file;
    }
}
