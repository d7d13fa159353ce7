/*
 * Stand-in for the text engine's text model (the engine itself is not in this project): the
 * paragraphs of a book's text as its format plugin read them, each a run of words (the elements of
 * a position) with single spaces between them.
 */
package org.geometerplus.zlibrary2.text.model;

import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;

import java.util.ArrayList;
import java.util.List;

public class ZLTextModel {
    private final List<String> paragraphs = new ArrayList<>();

    /** A paragraph's white space is collapsed; a paragraph with no word is left out. */
    public void addParagraph(String text) {
        String words = text.trim().replaceAll("\\s+", " ");
        if (!words.isEmpty()) {
            paragraphs.add(words);
        }
    }

    public int getParagraphsNumber() {
        return paragraphs.size();
    }

    public String getParagraphText(int index) {
        return paragraphs.get(index);
    }

    /** The offsets in its paragraph's text at which the words start. */
    public List<Integer> getWordStarts(int index) {
        String text = paragraphs.get(index);
        List<Integer> starts = new ArrayList<>();
        starts.add(0);
        for (int i = text.indexOf(' '); i != -1; i = text.indexOf(' ', i + 1)) {
            starts.add(i + 1);
        }
        return starts;
    }

    /** The offset of a position in its paragraph's text. */
    public int getOffset(ZLTextPosition position) {
        List<Integer> starts = getWordStarts(position.getParagraphIndex());
        int element = Math.min(position.getElementIndex(), starts.size() - 1);
        return Math.min(starts.get(element) + position.getCharIndex(), getParagraphText(position.getParagraphIndex()).length());
    }

    /** The position of an offset in a paragraph's text: its word, and the character in that word. */
    public ZLTextFixedPosition getPosition(int paragraph, int offset) {
        List<Integer> starts = getWordStarts(paragraph);
        int element = starts.size() - 1;
        while (starts.get(element) > offset) {
            element--;
        }
        return new ZLTextFixedPosition(paragraph, element, offset - starts.get(element));
    }

    /** The text from one position to another, one line a paragraph. */
    public String getText(ZLTextPosition from, ZLTextPosition to) {
        StringBuilder text = new StringBuilder();
        int last = Math.min(to.getParagraphIndex(), paragraphs.size() - 1);
        for (int p = Math.max(0, from.getParagraphIndex()); p <= last; p++) {
            int start = p == from.getParagraphIndex() ? getOffset(from) : 0;
            int end = p == to.getParagraphIndex() ? getOffset(to) : getParagraphText(p).length();
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(getParagraphText(p), start, Math.max(start, end));
        }
        return text.toString();
    }
}
