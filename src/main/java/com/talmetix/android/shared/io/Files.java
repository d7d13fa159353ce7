package com.talmetix.android.shared.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Files {
    /**
     * The extension without its dot, or "" when the name has none; never null.
     */
    public static String getFileExtension(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot == -1 ? "" : name.substring(dot + 1);
    }

    public static String getNameWithoutExtension(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot == -1 ? name : name.substring(0, dot);
    }

    /**
     * The directory part of the path, without the trailing separator; "" for a bare name.
     */
    public static String getFilePath(String path) {
        int slash = path.lastIndexOf('/');
        return slash == -1 ? "" : path.substring(0, slash);
    }

    public static byte[] toByteArray(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            return ByteStreams.toByteArray(in);
        } finally {
            in.close();
        }
    }

    /**
     * Copies the file to its destination, creating the destination's folders; deleteSource makes
     * it a move.
     */
    public static void moveFile(File source, File destination, boolean deleteSource) throws IOException {
        File parent = destination.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("Cannot create " + parent);
        }
        if (deleteSource && source.renameTo(destination)) {
            return;
        }
        OutputStream out = new FileOutputStream(destination);
        try {
            out.write(toByteArray(source));
        } finally {
            out.close();
        }
        if (deleteSource && !source.delete()) {
            throw new IOException("Cannot delete " + source);
        }
    }
}
