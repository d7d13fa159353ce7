package com.talmetix.biblosReader.books.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.graphics.Bitmap;

import com.sun.net.httpserver.HttpServer;
import com.talmetix.android.adobe.rmsdk.RMSDKAndroidBridge;
import com.talmetix.android.adobe.rmsdk.RMSDKConfiguration;
import com.talmetix.android.providers.shared.books.BookStore;
import com.talmetix.biblosReader.Host;
import com.talmetix.biblosReader.TestBooks;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class ThumbnailTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    @Before
    public void start() throws Exception {
        Host.startProviders();
        RMSDKAndroidBridge.setDefaultConfiguration(RMSDKConfiguration.getDefaultConfiguration());
        RMSDKAndroidBridge.initialize(app);
    }

    private long book(File file) {
        ContentValues values = new ContentValues();
        values.put("path", file.getPath());
        return ContentUris.parseId(resolver.insert(BookStore.Books.CONTENT_URI, values));
    }

    @Test
    public void epubThumbnailIsRenderedAndThenServedFromTheCache() throws Exception {
        File epub = TestBooks.epub(new File(app.getFilesDir(), "nights.epub"));
        long id = book(epub);

        Bitmap thumbnail = BookStore.Books.Thumbnails.getThumbnail(resolver, id);
        assertNotNull(thumbnail);
        assertEquals(300, thumbnail.getWidth());
        File cached = new File(app.getCacheDir(), "thumbnails/" + id);
        assertTrue(cached.length() > 0);

        assertTrue(epub.delete());
        assertNotNull(BookStore.Books.Thumbnails.getThumbnail(resolver, id));
        assertEquals(1, resolver.delete(BookStore.Books.Thumbnails.getContentUri(id), null, null));
        assertEquals(null, BookStore.Books.Thumbnails.getThumbnail(resolver, id));
    }

    @Test
    public void acsmCoverIsDownloadedFromTheTokensUrl() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/cover.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png.toByteArray());
            }
        });
        server.start();
        try {
            String url = "http://localhost:" + server.getAddress().getPort() + "/cover.png";
            long id = book(TestBooks.acsm(new File(app.getFilesDir(), "loan.acsm"), url));
            Bitmap cover = BookStore.Books.Thumbnails.getThumbnail(resolver, id);
            assertNotNull(cover);
            assertEquals(40, cover.getWidth());
        } finally {
            server.stop(0);
        }
    }
}
