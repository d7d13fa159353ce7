/*
 * Downloads one URL into a Books folder on external storage while a modal dialog shows a
 * horizontal progress bar, then asks the book scanner to rescan that folder. onPreExecute builds
 * the dialog and bar on the UI thread, doInBackground streams the body in 4096-byte chunks and
 * publishes percentages, onProgressUpdate moves the bar, and onPostExecute closes the dialog.
 * doInBackground returns null on success or cancellation and an error text otherwise, which
 * onPostExecute shows as a toast instead of scanning. The dialog and bar are created in
 * onPreExecute, so the later callbacks depend on it having run first.
 */
package com.talmetix.biblosReader.inkbook.bookshelf.utils;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.talmetix.android.providers.shared.books.scanner.BookScannerConnection;
import com.talmetix.biblosReader.books.scanner.service.BookScannerWorker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadACSMTask extends AsyncTask<String, Integer, String> {
    private AlertDialog dialog;
    /**
     * Set in the background once the target name is known and afterwards only logged; stays null
     * if the download fails before that point.
     */
    private String newFilePath;
    private ProgressBar progressBar;
    private Context context;

    public DownloadACSMTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Downloading file: ");

        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setPadding(16, 0, 16, 0);
        progressBar.setIndeterminate(false);
        progressBar.setMax(100);
        builder.setView(progressBar);

        // Not cancelable, so the dialog stays up until onPostExecute dismisses it.
        builder.setCancelable(false);
        dialog = builder.create();
        dialog.show();
    }

    @Override
    protected String doInBackground(String... sUrl) {
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        try {
            // Only the first argument is read; calling execute with none throws here, and the
            // exception text is returned like any other failure.
            URL url = new URL(sUrl[0]);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            // expect HTTP 200 OK, so we don't mistakenly save error report
            // instead of the file
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage();
            }

            // this will be useful to display download percentage
            // might be -1: server did not report the length
            int fileLength = connection.getContentLength();

            File biblosDir = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "Books");
            if (!biblosDir.exists())
                new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "Books").mkdir();

            // download the file
            input = connection.getInputStream();

            // The target name is the last segment of the URL path, e.g. path /x/y/book.acsm splits
            // into "", x, y, book.acsm and gives Books/book.acsm; the query string is not part of
            // getPath, and an existing file with that name is overwritten.
            newFilePath = Environment.getExternalStorageDirectory().getPath() + File.separator + "Books" + File.separator + url.getPath().split("/")[url.getPath().split("/").length-1];

            output = new FileOutputStream(newFilePath);

            byte data[] = new byte[4096];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                // check for cancel
                if (isCancelled()) {
                    input.close();
                    // Returns null as on success; AsyncTask sends a cancelled task to onCancelled
                    // rather than onPostExecute.
                    return null;
                }
                total += count;
                // publishing the progress....
                if (fileLength > 0) // only if total length is known
                    publishProgress((int) (total * 100 / fileLength));
                output.write(data, 0, count);
            }

        } catch (Exception e) {
            return e.toString();
        } finally {
            // Runs on every exit, early returns included, closing both streams and disconnecting.
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }

            if (connection != null)
                connection.disconnect();
        }

        return null;
    }


    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        progressBar.setProgress(progress[0]);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        Log.e("PATH", "onPostExecute: " + newFilePath);

        // Non-null means an error message from doInBackground.
        if (result != null) {
            dialog.dismiss();
            Toast.makeText(context, result, Toast.LENGTH_LONG).show();
            return;
        }

        // Rescans the whole Books folder rather than only the new file; both listener callbacks
        // are empty.
        BookScannerWorker.Companion.scanFile(new String[]{Environment.getExternalStorageDirectory().getPath() + File.separator + "Books"}, new BookScannerConnection.OnBookScannerConnectionListener() {
            @Override
            public void onBookScannerConnected() {

            }

            @Override
            public void onScanCompleted(String path, Uri uri) {

            }
        });
        dialog.dismiss();


    }
}
