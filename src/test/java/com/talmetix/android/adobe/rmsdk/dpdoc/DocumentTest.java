package com.talmetix.android.adobe.rmsdk.dpdoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.talmetix.android.adobe.rmsdk.RMSDKAndroidBridge;
import com.talmetix.android.adobe.rmsdk.RMSDKConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DocumentTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void startSdk() {
        RMSDKAndroidBridge.setDefaultConfiguration(RMSDKConfiguration.getDefaultConfiguration());
        RMSDKAndroidBridge.initialize(RuntimeEnvironment.getApplication());
    }

    /** opens the file as AdobeDocumentFragment does, then paints its first page and turns to the second */
    private Document openPaintAndTurn(File file, String mimeType, int pageCount) {
        Document.SimpleOnDocumentListener loading = new Document.SimpleOnDocumentListener();
        Document document = new Document(mimeType, loading);
        document.setURL(file.getPath());
        assertEquals(dpdoc.LoadingState.LS_COMPLETE, loading.getLoadingState());
        assertEquals(pageCount, document.getPageCount());

        Renderer.SimpleOnRendererListener pages = new Renderer.SimpleOnRendererListener();
        Renderer renderer = document.createRenderer(pages);
        Bitmap bitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        renderer.paint(0, 0, 60, 80, bitmap);
        assertEquals(Color.WHITE, bitmap.getPixel(1, 1));
        assertTrue(renderer.nextScreen());
        assertEquals(1, pages.getCurrentPagesInfo().getFirstVisiblePageIndex());
        assertEquals(1.0, renderer.getScreenBeginning().getPagePosition(), 0);
        return document;
    }

    @Test
    public void epubReportsItsPagesAndMetadata() throws Exception {
        File epub = folder.newFile("book.epub");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(epub))) {
            String[] entries = {"mimetype", "application/epub+zip",
                    "META-INF/container.xml", "<container><rootfiles><rootfile full-path=\"OEBPS/book.opf\"/></rootfiles></container>",
                    "OEBPS/book.opf", "<package xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><metadata><dc:title>Two Nights</dc:title>"
                    + "<dc:creator>Ann Author</dc:creator><dc:creator>Bo Writer</dc:creator></metadata><manifest>"
                    + "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/><item id=\"a\" href=\"a.xhtml\"/>"
                    + "<item id=\"b\" href=\"text/b.xhtml\"/></manifest><spine toc=\"ncx\"><itemref idref=\"a\"/><itemref idref=\"b\"/></spine></package>",
                    "OEBPS/a.xhtml", "<html><head><title>One</title></head><body><p>It was a dark night.</p></body></html>",
                    "OEBPS/text/b.xhtml", "<html><body><p>It rained &amp; rained.</p></body></html>",
                    "OEBPS/toc.ncx", "<ncx><navMap><navPoint><navLabel><text>One</text></navLabel><content src=\"a.xhtml\"/></navPoint>"
                    + "<navPoint><navLabel><text>Two</text></navLabel><content src=\"text/b.xhtml#top\"/></navPoint></navMap></ncx>"};
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry(entries[i]));
                zip.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        Document document = openPaintAndTurn(epub, "application/epub+zip", 2);
        assertEquals("Two Nights", document.getMetadata(Document.MetaData.Title).get(0).getValue());
        assertEquals(2, document.getMetadata(Document.MetaData.Creator).size());
        TOCItem two = document.getTocRoot().getChild(1);
        assertEquals("Two", two.getTitle());
        assertEquals("It rained & rained.", document.getText(two.getLocation(), document.getEnd()));
    }

    @Test
    public void pdfReportsItsPagesAndMetadata() throws Exception {
        File pdf = folder.newFile("book.pdf");
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            out.write(("%PDF-1.4\n1 0 obj <</Type /Catalog /Pages 2 0 R>> endobj\n"
                    + "2 0 obj <</Type /Pages /Kids [3 0 R 4 0 R 5 0 R] /Count 3 /MediaBox [0 0 200 300]>> endobj\n"
                    + "3 0 obj <</Type /Page /Parent 2 0 R>> endobj\n4 0 obj <</Type /Page /Parent 2 0 R>> endobj\n"
                    + "5 0 obj <</Type /Page /Parent 2 0 R>> endobj\n6 0 obj <</Title (Three \\(plain\\) pages) /Author (Ann Author)>> endobj\n"
                    + "trailer <</Root 1 0 R /Info 6 0 R>>\n%%EOF\n").getBytes(StandardCharsets.ISO_8859_1));
        }
        Document document = openPaintAndTurn(pdf, "application/pdf", 3);
        assertEquals("Three (plain) pages", document.getMetadata(Document.MetaData.Title).get(0).getValue());
        assertEquals("Ann Author", document.getMetadata(Document.MetaData.Creator).get(0).getValue());
    }
}
