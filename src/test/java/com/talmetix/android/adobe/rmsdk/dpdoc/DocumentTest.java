package com.talmetix.android.adobe.rmsdk.dpdoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.talmetix.android.adobe.rmsdk.RMSDKAndroidBridge;
import com.talmetix.android.adobe.rmsdk.RMSDKConfiguration;
import com.talmetix.biblosReader.TestBooks;

import java.io.File;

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
        File epub = TestBooks.epub(folder.newFile("book.epub"));
        Document document = openPaintAndTurn(epub, "application/epub+zip", 2);
        assertEquals("Two Nights", document.getMetadata(Document.MetaData.Title).get(0).getValue());
        assertEquals(2, document.getMetadata(Document.MetaData.Creator).size());
        TOCItem two = document.getTocRoot().getChild(1);
        assertEquals("Two", two.getTitle());
        assertEquals("It rained & rained.", document.getText(two.getLocation(), document.getEnd()));
    }

    @Test
    public void pdfReportsItsPagesAndMetadata() throws Exception {
        File pdf = TestBooks.pdf(folder.newFile("book.pdf"));
        Document document = openPaintAndTurn(pdf, "application/pdf", 3);
        assertEquals("Three (plain) pages", document.getMetadata(Document.MetaData.Title).get(0).getValue());
        assertEquals("Ann Author", document.getMetadata(Document.MetaData.Creator).get(0).getValue());
    }
}
