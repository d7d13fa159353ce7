/*
 * Stand-in for the text engine's hyphenator (the engine itself is not in this project): it holds
 * no hyphenation patterns, so loading a language's patterns finds none.
 */
package org.geometerplus.zlibrary2.text.hyphenation;

public class ZLTextHyphenator {
    private static final ZLTextHyphenator instance = new ZLTextHyphenator();

    public static ZLTextHyphenator Instance() {
        return instance;
    }

    public void load(String language) {
    }
}
