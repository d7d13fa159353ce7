/*
 * Starts a book rescan of a storage volume whenever its mount state changes, treating any action
 * other than media mounted as unmounted. The last action seen for each volume path is kept in
 * private preferences, so a repeated broadcast of the same state starts no service. When the SD
 * card reports mounted while external storage is unavailable, the stored state of the external
 * storage path is erased. The receiver then calls itself with a synthetic unmount for that path.
 */
package com.talmetix.biblosReader.books.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.talmetix.android.shared.util.ExternalStorage;
import com.talmetix.biblosReader.books.scanner.service.BookScannerService;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class MediaMountUnmountBrodcastReceiver extends BroadcastReceiver {
    public static final String TAG = MediaMountUnmountBrodcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri data = intent.getData();
        String action = intent
                .getAction()
                .equals(Intent.ACTION_MEDIA_MOUNTED) ? Intent.ACTION_MEDIA_MOUNTED
                : Intent.ACTION_MEDIA_UNMOUNTED;
        SharedPreferences sharedPreferences = context.getSharedPreferences(TAG,
                Context.MODE_PRIVATE);
        // The set returned by getStringSet must not be modified, so it is copied first.
        Set<String> stringSet = new HashSet<String>(sharedPreferences.getStringSet(data.getPath(),
                new HashSet<String>()));
        if (!stringSet.contains(action)) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Only the latest action is kept, so the next different action is seen as a change.
            stringSet.clear();
            stringSet.add(action);
            editor.putStringSet(data.getPath(), stringSet);
            editor.commit();
            final Intent mountIntent = new Intent(context,
                    BookScannerService.class);
            mountIntent.setData(data);
            mountIntent.putExtra("path", new String[]{data.getPath()});
            // A failure to start the service is printed and ignored; the new state has already
            // been committed.
            try {
                context.startService(mountIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (action.equals(Intent.ACTION_MEDIA_MOUNTED)
                && data.getPath().equals(ExternalStorage.getSdCardPath())
                && !ExternalStorage.isExternalStorageAvailable()) {
            final Uri unmounted = Uri
                    .fromFile(new File(ExternalStorage.getExternalStoragePath()));
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Erasing the stored state first makes the recursive call see a change and start the
            // scan; that call carries unmounted, so this block does not run again.
            editor.remove(unmounted.getPath());
            editor.commit();
            this.onReceive(context, new Intent(Intent.ACTION_MEDIA_UNMOUNTED,
                    unmounted));
        }
    }
}
