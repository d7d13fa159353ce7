/*
 * Keeps an in-memory list of the files in a cache directory, with a running total of their sizes,
 * and trims the directory when it grows past the configured limit. The constructor loads the files
 * already present before it creates the observer, whose constructor starts watching, so file
 * events always find the initial entries in place. From then on the observer's event callback
 * adds, resizes, marks and removes entries. After each finished write it deletes the oldest files
 * that are not open until the total fits. The callback and getFile both lock the shared mutex.
 */
package com.talmetix.biblosReader.books.provider;

import android.os.FileObserver;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class ThumbnailContainer{
    public static final String TAG = ThumbnailContainer.class.getSimpleName();
    /**
     * Lock shared by getFile and the observer callback, which FileObserver delivers on its own
     * thread.
     */
    private Object mutex = new Object();
    private File cacheDir;
    /**
     * Byte limit for the directory; the constructor widens the int argument to long.
     */
    private long diskCacheSize;
    private EntryContainer entries = new EntryContainer();
    private ImageFileObserver observer;

    public ThumbnailContainer(File cacheDir, int diskCacheSize) {
        this.cacheDir = cacheDir;
        this.diskCacheSize = diskCacheSize;
        loadCache();
        observer = new ImageFileObserver(cacheDir.getPath());
    }

    public File getCacheDir() {
        return cacheDir;
    }

    private void loadCache() {
        File[] files = cacheDir.listFiles();
        if(files != null) {
            for (File file : files) {
                Entry entry = new Entry(file);
                entries.add(entry);
            }
        }
    }


    /**
     * Linear search by bare file name; returns null when no entry matches.
     */
    public File getFile(String name) {
        synchronized (mutex) {
            for (Entry entry : entries) {
                if (entry.file.getName().equals(name))
                    return entry.file;
            }
            return null;
        }
    }

    /**
     * One tracked file. active is true between an OPEN event and the following close, and size is
     * the length last counted into the container total.
     */
    static class Entry implements Comparable<Entry> {
        private File file;
        private boolean active;
        private long size;

        public Entry(File file) {
            this.file = file;
            this.active = false;
        }

        public void setActive(boolean active) {
            this.active = active;
        }

        public void refresh() {
            // Swaps in a fresh File for the same path; name and path stay the same.
            file = new File(file.getPath());
        }

        @Override
        public boolean equals(Object obj) {
            if(obj == this) return true;
            if(!(obj instanceof Entry)) return false;
            Entry entry = (Entry) obj;
            // Entries are equal when their file names match, whatever directory they sit in.
            return file.getName().equals(entry.file.getName());
        }


        /**
         * Orders by modification time, oldest first, so sorting puts the first candidates for
         * deletion at the front; equal times compare as 0.
         */
        @Override
        public int compareTo(Entry entry) {
            if (file.lastModified() < entry.file.lastModified())
                return -1;
            if (file.lastModified() > entry.file.lastModified())
                return 1;
            return 0;
        }
    }

    /**
     * length is the running total of tracked file sizes. It stays correct only if entries change
     * through add, remove(String), clear, resize and updateLength.
     */
    private class EntryContainer extends ArrayList<Entry> {

        private long length = 0;

        public boolean contains(String filename) {
            for (Entry entry : this) {
                if (entry.file.getName().equals(filename))
                    return true;
            }
            return false;
        }

        /**
         * Removes the first entry with this name and subtracts its recorded size, not the file's
         * current length, so the total matches what add and updateLength counted; returns null
         * when nothing matches. Each entry visited along the way is refreshed.
         */
        public Entry remove(String filename) {
            Iterator<Entry> it = iterator();
            while (it.hasNext()) {
                Entry entry = it.next();
                entry.refresh();
                if (entry.file.getName().equals(filename)) {
                    it.remove();
                    length -= entry.size;
                    return entry;
                }
            }
            return null;
        }

        public Entry get(String filename) {
            for (Entry entry : this) {
                if (entry.file.getName().equals(filename)) return entry;
            }
            return null;
        }

        /**
         * The size is read when the entry is added, so a file added right after CREATE usually
         * counts as 0 bytes until updateLength runs on CLOSE_WRITE.
         */
        @Override
        public boolean add(Entry entry) {
            boolean result = super.add(entry);
            if (result) {
                entry.size = entry.file.length();
                length += entry.size;
            }
            return result;
        }

        /**
         * Adds only the change since the last count: a file recorded at 200 bytes that is now 350
         * raises the total by 150 and records 350.
         */
        private void updateLength(Entry entry) {
            long size = entry.file.length();
            length += size - entry.size;
            entry.size = size;
        }

        public long length() {
            return length;
        }

        @Override
        public void clear() {
            super.clear();
            length = 0;
        }


        // Deletes the least recently used inactive files until the total size fits maxSize.
        public void resize(long maxSize) {

            // Sorting by modification time puts the least recently opened files first, since OPEN
            // stamps the current time on a file.
            Collections.sort(this);

            Iterator<Entry> it = iterator();
            // Stops as soon as the total fits or the list runs out. Active entries are skipped,
            // and a failed delete leaves both the entry and the total unchanged.
            while (it.hasNext() && length() > maxSize) {

                Entry entry = it.next();
                if (!entry.active) {

                    long size = entry.file.length();
                    if (entry.file.delete()) {
                        length -= size;
                        it.remove();
                    }
                }
            }
        }
    }

    class ImageFileObserver extends FileObserver {
        public final String TAG = ImageFileObserver.class.getSimpleName();
        private String path;

        public ImageFileObserver(String path) {
            // Watches closes, opens, creation and deletion in the directory, plus the directory's
            // own deletion; watching begins before the constructor returns.
            super(path, CLOSE_WRITE|CLOSE_NOWRITE|OPEN|CREATE|DELETE|DELETE_SELF);
            this.path = path;
            startWatching();
        }

        /**
         * Keeps the entry list in step with the cache directory; the cache is
         * trimmed to its size limit whenever a file written to it is closed.
         */
        @Override
        public void onEvent(int event, String path) {
            // Events that carry no file name are ignored.
            if (TextUtils.isEmpty(path)) {
                return;
            }
            synchronized (mutex) {
            // FileObserver reports names relative to the watched directory, which matches how
            // entries are keyed.
            Entry entry = entries.get(path);
            switch (event) {
                case CLOSE_WRITE:
                    if (entry == null) break;
                    // The new length is counted before trimming, and the entry is set inactive
                    // only afterwards, so a file opened for this write is still skipped by resize
                    // and survives the trim.
                    entries.updateLength(entry);
                    entries.resize(diskCacheSize);
                    entry.setActive(false);
                    break;
                case CLOSE_NOWRITE:
                    if (entry == null) break;
                    entry.setActive(false);
                    break;
                case OPEN:
                    if (entry == null) break;
                    entry.setActive(true); // active true
                    // Stamping the open time makes this file sort last in the next resize.
                    entry.file.setLastModified(System.currentTimeMillis());
                    break;
                case CREATE:
                    // The parameter holds only the file name, so the full file is built from the
                    // watched directory kept in this.path.
                    File file = new File(this.path, path);
                    entries.add(new Entry(file));
                    break;
                case DELETE:
                    entries.remove(path);
                    break;
                case DELETE_SELF:
                    entries.clear();
                    break;
            }
            }
        }
    }

    /**
     * Deletes every file in the directory; the entry list and total are updated through the
     * observer's DELETE events rather than here. Failed deletes are ignored.
     */
    public void clear() {
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            file.delete();
        }
    }
}
