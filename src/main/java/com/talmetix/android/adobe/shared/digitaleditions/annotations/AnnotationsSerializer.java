package com.talmetix.android.adobe.shared.digitaleditions.annotations;

import static com.talmetix.android.adobe.shared.digitaleditions.annotations.AnnotationsParser.*;

import android.text.TextUtils;
import android.util.Xml;

import com.talmetix.android.adobe.shared.digitaleditions.annotations.metadata.Annotation;
import com.talmetix.android.adobe.shared.digitaleditions.annotations.metadata.Content;
import com.talmetix.android.adobe.shared.digitaleditions.annotations.metadata.Fragment;
import com.talmetix.android.adobe.shared.digitaleditions.annotations.metadata.Publication;
import com.talmetix.android.adobe.shared.digitaleditions.annotations.metadata.Target;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * Writes metadata.AnnotationSet in the layout that AnnotationsParser reads.
 */
public class AnnotationsSerializer {
  

    /**
     * publication and annotations must be non-null, as must each annotation's target, fragment and
     * content. Null or empty leaf values become empty elements rather than being dropped.
     */
    public String serialize(com.talmetix.android.adobe.shared.digitaleditions.annotations.metadata.AnnotationSet annotationSet) throws IOException {

        XmlSerializer xmlSerializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        xmlSerializer.setOutput(writer);
        // The declaration says UTF-8, so the returned string must be stored as UTF-8.
        xmlSerializer.startDocument("UTF-8", true);
        // Prefixes are set before the root start tag so their declarations are written on
        // annotationSet.
        xmlSerializer.setPrefix("dc", XMLNS_DC);
        xmlSerializer.setPrefix("xhtml", XMLNS_XHTML);
        xmlSerializer.setPrefix("", XMLNS);

        xmlSerializer.startTag(XMLNS, ELEMENT_ANNOTATION_SET);
        xmlSerializer.startTag(XMLNS, ELEMENT_PUBLICATION);

        Publication publication = annotationSet.publication;

        writeTag(xmlSerializer, XMLNS_DC, ELEMENT_DC_CREATOR, publication.creator != null ? publication.creator.value : null);
        writeTag(xmlSerializer, XMLNS_DC, ELEMENT_DC_IDENTIFIER, publication.identyfier != null ? publication.identyfier.value : null);
        writeTag(xmlSerializer, XMLNS_DC, ELEMENT_DC_TITLE, publication.title != null ? publication.title.value : null);

        xmlSerializer.endTag(XMLNS, ELEMENT_PUBLICATION);
        // Resetting the default namespace makes annotation elements unqualified, matching the
        // empty namespace the parser requires.
        xmlSerializer.setPrefix("", XMLNS_ANNOTATION);

        for (Annotation annotation : annotationSet.annotations) {

            xmlSerializer.startTag(XMLNS_ANNOTATION, ELEMENT_ANNOTATION);

            writeTag(xmlSerializer, XMLNS_DC, ELEMENT_DC_IDENTIFIER, annotation.identyfier != null ? annotation.identyfier.value : null);
            // Dates go out as RFC 3339 text. A missing date yields an empty dc:date element.
            writeTag(xmlSerializer, XMLNS_DC, ELEMENT_DC_DATE, annotation.date != null && annotation.date.value != null ? annotation.date.value.format3339(false) : null);
            writeTag(xmlSerializer, XMLNS_DC, ELEMENT_DC_CREATOR, annotation.creator != null ? annotation.creator.value : null);
            writeTag(xmlSerializer, XMLNS_DC, ELEMENT_DC_TITLE, annotation.title != null ? annotation.title.value : null);

            xmlSerializer.startTag(XMLNS_ANNOTATION, ELEMENT_TARGET);

            Target target = annotation.target;
            xmlSerializer.startTag(XMLNS_ANNOTATION, ELEMENT_FRAGMENT);

            Fragment fragment = target.fragment;
            xmlSerializer.attribute(XMLNS_ANNOTATION, ATTRIBBUTE_START, fragment.attribute_start);
            xmlSerializer.attribute(XMLNS_ANNOTATION, ATTRIBUTE_END, fragment.attribute_end);
            writeTag(xmlSerializer, XMLNS_ANNOTATION, ELEMENT_TEXT, fragment.text);

            xmlSerializer.endTag(XMLNS_ANNOTATION, ELEMENT_FRAGMENT);
            xmlSerializer.endTag(XMLNS_ANNOTATION, ELEMENT_TARGET);

            xmlSerializer.startTag(XMLNS_ANNOTATION, ELEMENT_CONTENT);

            Content content = annotation.content;
            writeTag(xmlSerializer, XMLNS_DC, ELEMENT_DC_DATE, content.date != null && content.date.value != null ? content.date.value.format3339(false) : null);
            writeTag(xmlSerializer, XMLNS_ANNOTATION, ELEMENT_TEXT, content.text);

            xmlSerializer.endTag(XMLNS_ANNOTATION, ELEMENT_CONTENT);

            xmlSerializer.endTag(XMLNS_ANNOTATION, ELEMENT_ANNOTATION);
        }

        xmlSerializer.endTag(XMLNS, ELEMENT_ANNOTATION_SET);
        xmlSerializer.endDocument();

        return writer.toString();
    }

    /**
     * Always writes the element. The text is skipped when the value is null or empty.
     */
    private void writeTag(XmlSerializer xmlSerializer, String xmlns, String tag, String value) throws IOException {

        xmlSerializer.startTag(xmlns, tag);
        if (!TextUtils.isEmpty(value))
             xmlSerializer.text(value);

        xmlSerializer.endTag(xmlns, tag);
    }
}
