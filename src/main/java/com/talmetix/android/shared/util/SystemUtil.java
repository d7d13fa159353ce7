/*
 * Android helpers: a logging hook that does nothing, a connectivity check, a path inside the app
 * cache directory, and launching a viewer activity for a local file.
 */
package com.talmetix.android.shared.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

public class SystemUtil {

    // Logging is disabled; calls are no-ops.
    public static void LOG(String tag, String msg) {
    }

    public static boolean isNetworkConnectionAvailable(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // True only when there is an active network that reports both available and connected.
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isAvailable() &&
                activeNetwork.isConnected();
        return isConnected;
    }

    public static File getDiskCacheDir(Context context, String uniqueName) {
        final String cachePath = context.getCacheDir().getPath();
        // For a cache path P and the name "thumbs" the result is P/thumbs. The directory itself is
        // not created here.
        return new File(cachePath + File.separator + uniqueName);
    }

    public static void openFile(Context context, File file) throws Exception {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        String url = file.toURI().toURL().toString();
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        // The MIME type comes from the file extension and is null for an extension the map does
        // not know.
        intent.setDataAndType(Uri.fromFile(file), MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
        // Throws ActivityNotFoundException when no installed app handles the intent.
        context.startActivity(intent);
    }
}
