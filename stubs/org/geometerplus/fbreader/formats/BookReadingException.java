/*
 * Stand-in for the text engine's book reading error (the engine itself is not in this project).
 */
package org.geometerplus.fbreader.formats;

public class BookReadingException extends Exception {
    public BookReadingException(Throwable cause) {
        super(cause);
    }
}
