/*
 * Base of the book scan: scanDirectories runs the onPrescan hook for every directory, then
 * onPostPrescan once, then walks each directory tree and hands each visible file to processFile.
 * processFile asks the format container for a plugin and passes only files that have one to
 * onProcessFile. scanSingleFile runs the same prescan and processing for one path and notifies
 * content observers of any returned uri. Anything under a storage volume's Android directory is
 * skipped.
 */
package com.talmetix.biblosReader.books.scanner;

import android.content.Context;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import com.talmetix.android.providers.shared.books.scanner.plugin.IBookScannerPlugin;
import com.talmetix.android.shared.util.ExternalStorage;
import com.talmetix.biblosReader.books.scanner.plugin.BookFormatContainer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractBookScanner {
    public static final String TAG = AbstractBookScanner.class.getSimpleName();
    /**
     * Used by BookScanner as the batch size of its buffered writes.
     */
    public static final int MAX_ITEM_COUNT = 100;
    private BookFormatContainer formatContainer;
    private Context context;
    private List<String> excludedPathList = new ArrayList<String>();

    private AbstractBookScanner() {

    }

    public AbstractBookScanner(Context context, BookFormatContainer formatContainer) {
        this.context = context;
        this.formatContainer = formatContainer;
        for (File volume : ExternalStorage.getAllStorageLocations().values()) {
            // The trailing slash makes these prefixes: "/storage/emulated/0/Android/data" starts
            // with "/storage/emulated/0/Android/" and is skipped.
            this.excludedPathList.add(volume.getPath() + "/Android/");
        }
    }

    public Context getContext() {
        return context;
    }

    public void scanDirectories(String[] directories) throws RemoteException {
        long pretime = System.currentTimeMillis();
        for (int i = 0; i < directories.length; i++) {
            String directory = directories[i];
            // All prescans finish before any directory is walked.
            onPrescan(directory);
        }
        onPostPrescan();
        long posttime = System.currentTimeMillis();
        pretime = System.currentTimeMillis();

        for (int i = 0; i < directories.length; i++) {
            String directory = directories[i];
            processDirectory(directory);
        }
        posttime = System.currentTimeMillis();
    }

    private void processDirectory(String path) throws RemoteException {

        // Checked at every level of the walk, so an excluded subtree is cut off wherever it is
        // reached.
        for (String excludePath : excludedPathList) {
            if(path.startsWith(excludePath)) {
                return;
            }
        }
        File root = new File(path);
        // Hidden entries are skipped; a null listing from the file system counts as an empty
        // directory.
        if (root.isDirectory() && !root.isHidden()) {
            String[] files = root.list();
            int size = files != null ? files.length : 0;
            for (int i = 0; i < size; i++) {
                processDirectory(path + "/" + files[i]);
            }
        } else if (root.isFile() && !root.isHidden()) {
            processFile(root.getPath());
        }
    }

    /**
     * Null or empty input is returned unchanged; anything else is trimmed.
     */
    public static String parseString(String target) {
        if (TextUtils.isEmpty(target)) {
            return target;
        }
        return target.trim();
    }

    private Uri processFile(String path) throws RemoteException {
        // Checked case-insensitively, so "/sdcard/UPDATE.ZIP" is skipped too.
        if (path.toLowerCase().endsWith("update.zip")) {
            return null;
        }
        IBookScannerPlugin plugin = this.formatContainer.pluginForFile(path);
        // Files with no matching plugin are ignored.
        if (plugin != null) {
            return onProcessFile(path, plugin);
        }
        return null;
    }

    public Uri scanSingleFile(String path) throws RemoteException {
        long pretime = System.currentTimeMillis();
        onPrescan(path);
        long posttime = System.currentTimeMillis();
        pretime = System.currentTimeMillis();
        Uri uri = processFile(path);
        posttime = System.currentTimeMillis();
        // Observers are notified only when onProcessFile produced a uri.
        if (uri != null) {
            this.getContext().getContentResolver().notifyChange(uri, null);
        }
        return uri;
    }

    protected abstract void onPrescan(String path) throws RemoteException;

    protected abstract void onPostPrescan() throws RemoteException;

    /**
     * Does nothing by default; subclasses may override it to free resources.
     */
    public void release() {
    }

    protected abstract Uri onProcessFile(String path, IBookScannerPlugin plugin)
            throws RemoteException;
}
