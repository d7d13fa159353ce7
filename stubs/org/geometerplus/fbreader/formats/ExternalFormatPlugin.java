/*
 * Stand-in for the text engine's base of plugins served by another package (the engine itself is
 * not in this project).
 */
package org.geometerplus.fbreader.formats;

import org.geometerplus.zlibrary2.core.filesystem.ZLFile;

public abstract class ExternalFormatPlugin extends FormatPlugin {
    private final String key;

    protected ExternalFormatPlugin(String key) {
        this.key = key;
    }

    public abstract String packageName();

    @Override
    public PluginImage readCover(ZLFile file) {
        return new PluginImage(file.getPath(), packageName() + ":" + key);
    }
}
