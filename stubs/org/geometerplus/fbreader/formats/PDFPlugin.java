/*
 * Stand-in for the text engine's PDF plugin (the engine itself is not in this project): PDF goes
 * through the Adobe loading path, as EPUB does.
 */
package org.geometerplus.fbreader.formats;

public class PDFPlugin extends AdobePlugin {
    protected PDFPlugin() {
        super("PDF");
    }
}
