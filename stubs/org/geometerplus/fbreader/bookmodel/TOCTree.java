/*
 * Stand-in for the text engine's table-of-contents tree (the engine itself is not in this
 * project): titled entries that refer to a paragraph of the text model.
 */
package org.geometerplus.fbreader.bookmodel;

import java.util.ArrayList;
import java.util.List;

public class TOCTree {
    private final String text;
    private final Reference reference;
    private final List<TOCTree> subtrees = new ArrayList<>();

    public static class Reference {
        public final int ParagraphIndex;

        public Reference(int paragraphIndex) {
            ParagraphIndex = paragraphIndex;
        }
    }

    public TOCTree(TOCTree parent, String text, Reference reference) {
        this.text = text;
        this.reference = reference;
        if (parent != null) {
            parent.subtrees.add(this);
        }
    }

    public String getText() {
        return text;
    }

    public Reference getReference() {
        return reference;
    }

    public List<TOCTree> subtrees() {
        return subtrees;
    }
}
