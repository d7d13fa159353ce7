package com.talmetix.android.providers.shared.books.scanner;

import android.net.Uri;

/**
 * The book scanner as its clients see it.
 */
public class BookScannerConnection {
    /**
     * Hears of the scanner: connected, and each scan completed with the path scanned and the
     * book's uri, or null when no single book was stored.
     */
    public interface OnBookScannerConnectionListener {
        void onBookScannerConnected();

        void onScanCompleted(String path, Uri uri);
    }
}
