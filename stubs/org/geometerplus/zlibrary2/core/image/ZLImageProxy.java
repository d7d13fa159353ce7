/*
 * Stand-in for the text engine's image proxy (the engine itself is not in this project): an image
 * whose real image is had later.
 */
package org.geometerplus.zlibrary2.core.image;

public abstract class ZLImageProxy implements ZLImage {
    public enum SourceType {
        FILE, SERVICE
    }

    public abstract String getId();

    public abstract String getURI();

    public abstract SourceType sourceType();

    public abstract ZLImage getRealImage();
}
