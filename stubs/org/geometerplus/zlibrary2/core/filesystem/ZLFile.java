/*
 * Stand-in for the text engine's file class (the engine itself is not in this project): a file
 * named by its path.
 */
package org.geometerplus.zlibrary2.core.filesystem;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ZLFile {
    private final File file;

    private ZLFile(File file) {
        this.file = file;
    }

    public static ZLFile createFileByPath(String path) {
        return new ZLFile(new File(path));
    }

    public String getPath() {
        return file.getPath();
    }

    /** The lower-case extension, "fb2.zip" counting as one. */
    public String getExtension() {
        String name = file.getName().toLowerCase();
        if (name.endsWith(".fb2.zip")) {
            return "fb2.zip";
        }
        int dot = name.lastIndexOf('.');
        return dot == -1 ? "" : name.substring(dot + 1);
    }

    public InputStream getInputStream() throws IOException {
        return new FileInputStream(file);
    }
}
