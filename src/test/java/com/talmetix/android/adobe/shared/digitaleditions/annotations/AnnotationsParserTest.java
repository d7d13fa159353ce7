package com.talmetix.android.adobe.shared.digitaleditions.annotations;

import static org.junit.Assert.assertEquals;

import com.talmetix.android.adobe.shared.digitaleditions.annotations.metadata.Annotation;
import com.talmetix.android.adobe.shared.digitaleditions.annotations.metadata.AnnotationSet;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnnotationsParserTest {

    /** a bookmark (start = end), a highlight and a note (content text), as Annotations reads and writes them */
    private static void assertBookmarkHighlightAndNote(AnnotationSet set) {
        assertEquals("A Sample Book", set.publication.title.value);
        assertEquals(3, set.annotations.size());
        Annotation bookmark = set.annotations.get(0), highlight = set.annotations.get(1), note = set.annotations.get(2);
        assertEquals("2.0", bookmark.target.fragment.attribute_end);
        assertEquals("Chapter two", bookmark.target.fragment.text);
        assertEquals("0.5", highlight.target.fragment.attribute_end);
        assertEquals(1714636860_000L, highlight.date.value.toMillis(false));
        assertEquals("1.0", note.target.fragment.attribute_start);
        assertEquals("Remember the rain", note.content.text);
        assertEquals(1714636980_000L, note.content.date.value.toMillis(false));
    }

    @Test
    public void annotationsFileSurvivesARoundTrip() throws Exception {
        AnnotationSet read = new AnnotationsParser().parse(getClass().getResourceAsStream("book.annot"));
        assertBookmarkHighlightAndNote(read);

        String written = new AnnotationsSerializer().serialize(read);
        assertBookmarkHighlightAndNote(new AnnotationsParser().parse(new ByteArrayInputStream(written.getBytes(StandardCharsets.UTF_8))));
    }

    /** the annotations in the root's default namespace, and a date with no zone */
    @Test
    public void annotationsInTheInheritedNamespaceAndADateWithoutAZoneAreRead() throws Exception {
        String annot = "<annotationSet xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns=\"http://ns.adobe.com/digitaleditions/annotations\">"
                + "<publication><dc:title>A Sample Book</dc:title></publication>"
                + "<annotation><dc:identifier>urn:uuid:3</dc:identifier><dc:date>2024-05-02T08:02:00</dc:date>"
                + "<target><fragment start=\"1.0\" end=\"1.5\"><text>It rained</text></fragment></target>"
                + "<content><text>Remember the rain</text></content></annotation></annotationSet>";
        Annotation note = new AnnotationsParser().parse(new ByteArrayInputStream(annot.getBytes(StandardCharsets.UTF_8))).annotations.get(0);
        assertEquals("1.0", note.target.fragment.attribute_start);
        assertEquals("Remember the rain", note.content.text);
        assertEquals(2024, note.date.value.year);
    }
}
