/*
 * Stand-in for the text engine's plugin cover image (the engine itself is not in this project): a
 * proxy whose real image the plugin sets.
 */
package org.geometerplus.fbreader.formats;

import org.geometerplus.zlibrary2.core.image.ZLImage;
import org.geometerplus.zlibrary2.core.image.ZLImageProxy;

public class PluginImage extends ZLImageProxy {
    private final String path;
    private final String plugin;
    private ZLImage realImage;

    PluginImage(String path, String plugin) {
        this.path = path;
        this.plugin = plugin;
    }

    public void setRealImage(ZLImage image) {
        realImage = image;
    }

    @Override
    public String getId() {
        return plugin + ":" + path;
    }

    @Override
    public String getURI() {
        return path;
    }

    @Override
    public SourceType sourceType() {
        return SourceType.SERVICE;
    }

    @Override
    public ZLImage getRealImage() {
        return realImage;
    }
}
