/*
 * Stand-in for the text engine's book (the engine itself is not in this project): a book file with
 * its id, title, encoding and language.
 */
package org.geometerplus.fbreader.book;

public class Book extends AbstractBook {
    public Book(long id, String path, String title, String encoding, String language) {
        super(path);
        setTitle(title);
        setLanguage(language);
    }
}
