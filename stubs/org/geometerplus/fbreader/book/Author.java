/*
 * Stand-in for the text engine's book author (the engine itself is not in this project).
 */
package org.geometerplus.fbreader.book;

public class Author {
    public final String DisplayName;

    public Author(String displayName) {
        DisplayName = displayName;
    }
}
