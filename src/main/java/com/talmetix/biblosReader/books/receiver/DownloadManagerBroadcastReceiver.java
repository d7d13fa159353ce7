/*
 * Reacts to the download-complete broadcast by looking the download up by its id. When the status
 * is successful, it passes the downloaded file's local path to BookScannerWorker for scanning.
 */
package com.talmetix.biblosReader.books.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.talmetix.biblosReader.books.scanner.service.BookScannerWorker;

public class DownloadManagerBroadcastReceiver extends BroadcastReceiver {
    public static final String TAG = DownloadManagerBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        DownloadManager manager = (DownloadManager) context
                .getSystemService(Context.DOWNLOAD_SERVICE);

        String action = intent.getAction();
        if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            // A missing id extra defaults to 0.
            long downloadId = intent.getLongExtra(
                    DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            Cursor c = manager.query(query);
            // A query that matches nothing yields an empty cursor, so nothing is scanned;
            // downloads in any status other than successful are skipped as well.
            if (c.moveToFirst()) {
                int columnIndex = c
                        .getColumnIndex(DownloadManager.COLUMN_STATUS);
                if (DownloadManager.STATUS_SUCCESSFUL == c
                        .getInt(columnIndex)) {
                    // COLUMN_LOCAL_URI holds a URI string; Uri.getPath turns it into the
                    // filesystem path the scanner takes.
                    String localUri = c
                            .getString(c
                                    .getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    // The file of the local URI is the only path in the array.
                    BookScannerWorker.Companion.scanFile(new String[]{Uri.parse(localUri).getPath()}, null);
                }
            }
            // Closed whether or not a row was found.
            c.close();
        }
    }
}
