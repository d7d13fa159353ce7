/*
 * Stand-in for the text engine's file image proxy (the engine itself is not in this project): an
 * image stored inside a book file, read when synchronize() runs.
 */
package org.geometerplus.zlibrary2.core.image;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.concurrent.Callable;

public class ZLFileImageProxy extends ZLImageProxy {
    /** The bytes of an image. */
    public static class ZLFileImage implements ZLImage {
        private final byte[] bytes;

        ZLFileImage(byte[] bytes) {
            this.bytes = bytes;
        }

        public InputStream inputStream() {
            return new ByteArrayInputStream(bytes);
        }
    }

    private final String uri;

    private final Callable<byte[]> reader;

    private ZLFileImage image;

    public ZLFileImageProxy(String uri, Callable<byte[]> reader) {
        this.uri = uri;
        this.reader = reader;
    }

    public boolean isSynchronized() {
        return image != null;
    }

    public void synchronize() {
        try {
            byte[] bytes = reader.call();
            if (bytes != null) {
                image = new ZLFileImage(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getId() {
        return uri;
    }

    @Override
    public String getURI() {
        return uri;
    }

    @Override
    public SourceType sourceType() {
        return SourceType.FILE;
    }

    @Override
    public ZLFileImage getRealImage() {
        return image;
    }
}
