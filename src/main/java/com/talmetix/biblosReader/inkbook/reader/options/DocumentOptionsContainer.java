package com.talmetix.biblosReader.inkbook.reader.options;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Process-wide, lazily created registry of the DocumentOptions of open documents, found by their
 * book's id and replaced or removed by getId().
 */
public class DocumentOptionsContainer {
    private static DocumentOptionsContainer instance;

    private List<DocumentOptions> optionsList = new ArrayList<>();

    public static DocumentOptionsContainer get() {
        if (instance == null)
            init();

        return instance;
    }

    public static void init() {
        if (instance == null)
            instance = new DocumentOptionsContainer();
    }

    public DocumentOptions getForDocument(long id) {
        for (DocumentOptions options : optionsList) {
            if (options.bookId == id) {
                return options;
            }
        }

        return null;
    }

    /**
     * Replaces an entry that has the same id, or appends a new one. The replacement goes to the
     * end of the list. The method returns straight after add(), so the iterator is never advanced
     * after the list has changed, which would throw ConcurrentModificationException.
     */
    public static void registerOptions(DocumentOptions options) {
        DocumentOptionsContainer container = DocumentOptionsContainer.get();
        if (container != null) {
            // if container contains options with the same id as specified, remove current options first
            for (Iterator<DocumentOptions> iter = container.optionsList.iterator();
                 iter.hasNext(); ) {
                DocumentOptions opt = iter.next();

                if (opt.getId() == options.getId()) {
                    iter.remove();
                    container.optionsList.add(options);
                    return;
                }
            }

            // container didn't contain options, add it
            container.optionsList.add(options);
        }
    }

    /**
     * Matching is by id, not by identity, so any options object with the same id removes the
     * registered one. If nothing matches, nothing happens.
     */
    public static void unregisterOptions(DocumentOptions options) {
        DocumentOptionsContainer container = DocumentOptionsContainer.get();
        if (container != null) {
            // remove the first options with the same id as specified
            for (Iterator<DocumentOptions> iter = container.optionsList.iterator();
                 iter.hasNext(); ) {
                DocumentOptions opt = iter.next();

                if (opt.getId() == options.getId()) {
                    iter.remove();
                    return;
                }
            }
        }
    }
}
