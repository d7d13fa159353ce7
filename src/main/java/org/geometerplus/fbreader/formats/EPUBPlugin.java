/*
 * Registers the Adobe-backed plugin under the key EPUB.
 */
package org.geometerplus.fbreader.formats;

public class EPUBPlugin extends AdobePlugin {
    protected EPUBPlugin() {
        super("EPUB");
    }
}
