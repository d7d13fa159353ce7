/*
 * Converts between the reader's Entry objects and Digital Editions Annotation and Publication
 * records. convert(Entry) builds an Annotation from an entry's locations, text and comment.
 * convert(DocumentFragment, Annotation) goes the other way and picks the entry type from the
 * stored range and comment. convert(Book) fills in the publication title, authors and identifier,
 * and equals matches an annotation to an entry by id.
 */
package com.talmetix.biblosReader.inkbook.reader.integration.adobe.digitaleditions;

import android.text.TextUtils;

import com.talmetix.android.adobe.shared.digitaleditions.annotations.metadata.Annotation;
import com.talmetix.android.adobe.shared.digitaleditions.annotations.metadata.Content;
import com.talmetix.android.adobe.shared.digitaleditions.annotations.metadata.Fragment;
import com.talmetix.android.adobe.shared.digitaleditions.annotations.metadata.Publication;
import com.talmetix.android.adobe.shared.digitaleditions.annotations.metadata.Target;
import com.talmetix.android.midiapolis.shared.opds.metadata.dc.DC_Creator;
import com.talmetix.android.midiapolis.shared.opds.metadata.dc.DC_Date;
import com.talmetix.android.midiapolis.shared.opds.metadata.dc.DC_Identyfier;
import com.talmetix.android.midiapolis.shared.opds.metadata.dc.DC_Title;
import com.talmetix.android.providers.shared.books.metadata.Author;
import com.talmetix.android.providers.shared.books.metadata.Book;
import com.talmetix.biblosReader.inkbook.reader.model.Entry;
import com.talmetix.biblosReader.inkbook.reader.plugin.DocumentFragment;

import java.util.ArrayList;
import java.util.List;

public class AnnotationsUtil {
    private AnnotationsUtil() {
    }

    public static Annotation convert(Entry entry) {
        Annotation annotation = new Annotation();
        annotation.creator = new DC_Creator();
        annotation.identyfier = new DC_Identyfier();
        annotation.identyfier.value = entry.getUUID();
        annotation.title = new DC_Title();
        annotation.date = new DC_Date();
        annotation.date.value = entry.getCreationTime();
        annotation.target = new Target();
        annotation.target.fragment = new Fragment();
        annotation.target.fragment.attribute_start = entry.getLocationStart().getBookmark();
        // A bookmark has no end location, so its start bookmark is written as both fragment start
        // and end. The reverse conversion reads this equal pair as a bookmark.
        if (entry.getType().equals(Entry.Type.Bookmark)) {
            annotation.target.fragment.attribute_end = entry.getLocationStart().getBookmark();
        } else {
            annotation.target.fragment.attribute_end = entry.getLocationEnd().getBookmark();
        }
        annotation.target.fragment.text = entry.getText();

        annotation.content = new Content();
        annotation.content.date = new DC_Date();
        // Only Annotation entries get a content date value and content text; other types keep an
        // empty DC_Date and null text.
        if (entry.getType().equals(Entry.Type.Annotation)) {
            annotation.content.date.value = entry.getCreationTime();
            annotation.content.text = entry.getComment();
        }

        return annotation;
    }

    /**
     * Returns null for a null annotation. A start equal to the end, ignoring case, gives a
     * Bookmark. Different positions with non-empty content text give an Annotation that carries
     * that text as its comment. Different positions without text give a Highlight. Each bookmark
     * string is resolved to a Location through the fragment.
     */
    public static Entry convert(DocumentFragment documentFragment, Annotation annotation) {
        Entry entry = null;
        if (annotation == null) {
            return entry;
        }

        if (annotation.target.fragment.attribute_start.equalsIgnoreCase(annotation.target.fragment.attribute_end)) {
            String text = annotation.target.fragment.text;
            entry = new Entry(annotation.identyfier.value,
                    documentFragment.getLocationFromBookmark(annotation.target.fragment.attribute_start),
                    text,
                    annotation.date.value);
        } else {
            // A highlight written by convert(Entry) has content with null text, so it falls into
            // the else branch below.
            if (annotation.content != null && !TextUtils.isEmpty(annotation.content.text)) {
                entry = new Entry(annotation.identyfier.value,
                        documentFragment.getLocationFromBookmark(annotation.target.fragment.attribute_start),
                        documentFragment.getLocationFromBookmark(annotation.target.fragment.attribute_end),
                        annotation.target.fragment.text,
                        annotation.content.text,
                        annotation.date.value);

            } else {
                entry = new Entry(annotation.identyfier.value,
                        documentFragment.getLocationFromBookmark(annotation.target.fragment.attribute_start),
                        documentFragment.getLocationFromBookmark(annotation.target.fragment.attribute_end),
                        annotation.target.fragment.text,
                        annotation.date.value);

            }
        }

        return entry;
    }

    /**
     * Author names are joined with commas and no spaces, so "A" and "B" become "A,B". A null
     * author array yields an empty string.
     */
    public static Publication convert(Book book) {
        Publication publication = new Publication();
        publication.title = new DC_Title();
        publication.title.value = book.getTitle();
        publication.creator = new DC_Creator();
        List<String> authors = new ArrayList<>();
        if (book.getAuthors() != null) {
            Author[] ___authors = book.getAuthors();
            for (Author author : ___authors) {
                authors.add(author.getAuthor());
            }
        }
        publication.creator.value = TextUtils.join(",", authors);
        publication.identyfier = new DC_Identyfier();
        publication.identyfier.value = book.getIdentifier();
        return publication;
    }

    /**
     * Returns true when both arguments are null, when the ids are equal, or when the part of the
     * annotation id after its last colon equals the entry's UUID; for example, "prefix:1234"
     * matches UUID "1234". An id with no colon gives index -1, so the whole id is compared a
     * second time.
     */
    public static boolean equals(Annotation annotation, Entry entry) {
        if (annotation == null && entry == null) {
            return true;
        }

        if (annotation.identyfier.value.equals(entry.getUUID())) {
            return true;
        }

        int index = annotation.identyfier.value.lastIndexOf(':');
        if (annotation.identyfier.value.substring(index + 1).equals(entry.getUUID())) {
            return true;
        }

        return false;
    }
}
