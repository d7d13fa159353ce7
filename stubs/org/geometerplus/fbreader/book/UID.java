/*
 * Stand-in for the text engine's book identifier (the engine itself is not in this project): a
 * type such as "ISBN" and its value.
 */
package org.geometerplus.fbreader.book;

public class UID {
    public final String Type;
    public final String Id;

    public UID(String type, String id) {
        Type = type;
        Id = id;
    }
}
