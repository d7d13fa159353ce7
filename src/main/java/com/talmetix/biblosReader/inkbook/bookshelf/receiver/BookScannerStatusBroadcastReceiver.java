package com.talmetix.biblosReader.inkbook.bookshelf.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talmetix.android.providers.shared.books.BookStore;

/**
 * Tells the one listener set here that the book scanner started (status 1) or finished (0).
 */
public class BookScannerStatusBroadcastReceiver extends BroadcastReceiver {
    public interface OnBookScannerStatusChangeListener {
        void onBookScannerStatusChanged(int status);
    }

    private static OnBookScannerStatusChangeListener listener;

    public static void setOnBookScannerStatusChangeListener(OnBookScannerStatusChangeListener onBookScannerStatusChangeListener) {
        listener = onBookScannerStatusChangeListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        OnBookScannerStatusChangeListener listener = BookScannerStatusBroadcastReceiver.listener;
        if (listener != null) {
            listener.onBookScannerStatusChanged(BookStore.ACTION_BOOK_SCANNER_STARTED.equals(intent.getAction()) ? 1 : 0);
        }
    }
}
