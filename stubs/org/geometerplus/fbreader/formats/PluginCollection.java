/*
 * Stand-in for the text engine's plugin registry (the engine itself is not in this project): the
 * plugin for a book file by its extension, for the formats this stand-in reads (FictionBook and
 * plain text).
 */
package org.geometerplus.fbreader.formats;

import org.geometerplus.zlibrary2.core.filesystem.ZLFile;

public class PluginCollection {
    private static PluginCollection instance;

    private final FormatPlugin fb2 = new FB2Plugin();
    private final FormatPlugin txt = new TxtPlugin();

    public static PluginCollection Instance() {
        if (instance == null) {
            instance = new PluginCollection();
        }
        return instance;
    }

    /** Null for a format this stand-in doesn't read. */
    public FormatPlugin getPlugin(ZLFile file) {
        switch (file.getExtension()) {
            case "fb2":
            case "fb2.zip":
                return fb2;
            case "txt":
                return txt;
            default:
                return null;
        }
    }
}
