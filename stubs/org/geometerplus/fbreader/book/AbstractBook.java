/*
 * Stand-in for the text engine's book description (the engine itself is not in this project):
 * the metadata that a format plugin reads from a book file.
 */
package org.geometerplus.fbreader.book;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractBook {
    private final String path;
    private String title;
    private String language;
    private String type;
    private final List<Author> authors = new ArrayList<>();
    private final List<UID> uids = new ArrayList<>();

    protected AbstractBook(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void addAuthor(String name) {
        authors.add(new Author(name));
    }

    public List<Author> authors() {
        return authors;
    }

    public void addUid(String type, String id) {
        uids.add(new UID(type, id));
    }

    public List<UID> uids() {
        return uids;
    }
}
