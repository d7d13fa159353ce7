/*
 * Stand-in for the text engine's text model (the engine itself is not in this project): the
 * paragraphs of a book's text. No format reader fills it yet, so it holds none.
 */
package org.geometerplus.zlibrary2.text.model;

public class ZLTextModel {
    public int getParagraphsNumber() {
        return 0;
    }
}
