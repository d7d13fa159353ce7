/*
 * Loads, edits and saves the Digital Editions annotation file for one book. getAnnotationFileUri
 * maps the book's path under a storage root to a matching path under that root's "Digital
 * Editions/Annotations/" folder, with ".annot" appended. Call read() or reset() before get,
 * iterator or add, because those methods work on the AnnotationSet that read() or reset() builds.
 * write() serializes that same set back to the computed file.
 */
package com.talmetix.biblosReader.inkbook.reader.integration.adobe.digitaleditions;

import android.net.Uri;
import android.text.TextUtils;

import com.talmetix.android.adobe.shared.digitaleditions.annotations.AnnotationsParser;
import com.talmetix.android.adobe.shared.digitaleditions.annotations.AnnotationsSerializer;
import com.talmetix.android.adobe.shared.digitaleditions.annotations.metadata.Annotation;
import com.talmetix.android.adobe.shared.digitaleditions.annotations.metadata.AnnotationSet;
import com.talmetix.android.midiapolis.shared.opds.metadata.dc.DC_Date;
import com.talmetix.android.providers.shared.books.metadata.Book;
import com.talmetix.android.shared.util.ExternalStorage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Annotations implements Iterable<Annotation> {
    /**
     * Relative folder placed between the storage root and the book's own sub-path.
     */
    public static final String ADE_ANNOTATIONS_PATH = "Digital Editions/Annotations/";
    private static final String TAG = "Annotations";
    private Book book;
    private AnnotationSet annotationSet = null;

    @SuppressWarnings("unused")
    private Annotations() {
    }

    public Annotations(Book book) {
        this.book = book;
    }

    /**
     * Returns "" for null or empty input and otherwise ensures a trailing slash, so "docs" becomes
     * "docs/" while "docs/" is unchanged. This lets path segments be joined by plain
     * concatenation.
     */
    private static String replacePath(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }

        if (!path.endsWith("/")) {
            path = path + "/";
        }

        return path;
    }

    /**
     * Example: with storage root "/mnt/sdcard" and a book at "/mnt/sdcard/Books/a.epub", startPath
     * becomes "/mnt/sdcard/" and the relative folder is "Books/". The result is
     * "/mnt/sdcard/Digital Editions/Annotations/Books/a.epub.annot". If no root matches, startPath
     * is "" and the book's whole folder path follows the annotations folder.
     */
    public static Uri getAnnotationFileUri(Book book) {
        String startPath = null;
        Map<String, File> locations = ExternalStorage.getAllStorageLocations();
        for (Map.Entry<String, File> item : locations.entrySet()) {
            // The first matching root wins, in the iteration order of the map that ExternalStorage
            // returns.
            if (book.getPath().startsWith(item.getValue().getPath())) {
                startPath = item.getValue().getPath();
                break;
            }
        }

        startPath = replacePath(startPath);
        String fileName = (new File(book.getPath())).getName();
        String path = book.getPath().substring(startPath.length());
        String output = startPath +
                ADE_ANNOTATIONS_PATH +
                replacePath(path.substring(0, path.lastIndexOf(fileName))) +
                fileName + ".annot";

        return new Uri.Builder().path(output).build();
    }

    public void read() throws Exception {
        // The set is cleared first, so if parsing throws, no set from an earlier read remains.
        annotationSet = null;

        Uri uri = getAnnotationFileUri(book);
        File file = new File(uri.getPath());
        if (!file.exists()) {
            // With no file on disk, reading starts an empty set whose publication metadata is
            // built from the book.
            annotationSet = new AnnotationSet();
            annotationSet.publication = AnnotationsUtil.convert(book);
        } else {
            AnnotationsParser parser = new AnnotationsParser();
            FileInputStream fileInputStream = new FileInputStream(file);
            try {
                annotationSet = parser.parse(fileInputStream);
            } finally {
                fileInputStream.close();
            }
        }

        // A parsed file may carry no annotation list; an empty list lets get, iterator and add
        // work without null checks.
        if (annotationSet.annotations == null) {
            annotationSet.annotations = new ArrayList<>();
        }

        check();
    }

    /**
     * Runs at the end of read so each loaded annotation has a non-null content date. It expects
     * every annotation's content object to be non-null.
     */
    private void check() {
        for (Annotation annotation : annotationSet.annotations) {
            if (annotation.content.date == null) {
                annotation.content.date = new DC_Date();
            }
        }
    }

    public void write() throws Exception {
        Uri uri = getAnnotationFileUri(book);
        File file = new File(uri.getPath());
        // An existing file is deleted and then rewritten in full. Otherwise the parent folder is
        // created when it is missing, and the stream opened below creates the file.
        if (file.exists()) {
            file.delete();
        } else {
            // The parent folder is everything up to and including the last '/'.
            String dir = file.getPath().substring(0, file.getPath().lastIndexOf('/') + 1);
            File annotationsDir = new File(dir);
            if (!annotationsDir.exists()) {
                if (!annotationsDir.mkdirs()) {
                    throw new IOException("No such file or directory");
                }
                file.createNewFile();
            }
        }

        AnnotationsSerializer serializer = new AnnotationsSerializer();
        FileOutputStream fos = new FileOutputStream(file);
        // getBytes() encodes with the platform's default charset.
        fos.write(serializer.serialize(annotationSet).getBytes());
        fos.close();
    }

    /**
     * Returns the live list, so changes made through it are saved by the next write.
     */
    public List<Annotation> get() {
        return this.annotationSet.annotations;
    }

    /**
     * Drops all loaded annotations and starts an empty set for this book; the file is untouched
     * until write is called.
     */
    public void reset() {
        annotationSet = new AnnotationSet();
        annotationSet.annotations = new ArrayList<>();
        annotationSet.publication = AnnotationsUtil.convert(book);
    }

    @Override
    public Iterator<Annotation> iterator() {
        return this.annotationSet.annotations.iterator();
    }

    public void add(Annotation annotation) {
        this.annotationSet.annotations.add(annotation);
    }
}
