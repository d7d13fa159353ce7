package com.talmetix.android.adobe.shared.digitaleditions.annotations;

import com.talmetix.android.adobe.shared.digitaleditions.annotations.metadata.Annotation;
import com.talmetix.android.adobe.shared.digitaleditions.annotations.metadata.Content;
import com.talmetix.android.adobe.shared.digitaleditions.annotations.metadata.Fragment;
import com.talmetix.android.adobe.shared.digitaleditions.annotations.metadata.Publication;
import com.talmetix.android.adobe.shared.digitaleditions.annotations.metadata.Target;
import com.talmetix.android.midiapolis.shared.opds.metadata.dc.DC_Creator;
import com.talmetix.android.midiapolis.shared.opds.metadata.dc.DC_Date;
import com.talmetix.android.midiapolis.shared.opds.metadata.dc.DC_Identyfier;
import com.talmetix.android.midiapolis.shared.opds.metadata.dc.DC_Title;
import com.talmetix.android.shared.xml.BaseXmlPullParser;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Each element method starts on its own start tag, loops with nextTag, and stops on its own end
 * tag. The caller's next nextTag then moves past that element.
 */
@SuppressWarnings("all")
public class AnnotationsParser extends BaseXmlPullParser<com.talmetix.android.adobe.shared.digitaleditions.annotations.metadata.AnnotationSet> {

    public static final String XMLNS = "http://ns.adobe.com/digitaleditions/annotations";
    public static final String XMLNS_DC ="http://purl.org/dc/elements/1.1/";
    public static final String XMLNS_XHTML ="http://www.w3.org/1999/xhtml";
    /**
     * Empty namespace: annotation, target, fragment, text and content are written unqualified; the
     * parser also accepts them in an inherited default namespace. Only annotationSet and
     * publication use XMLNS.
     */
    public static final String XMLNS_ANNOTATION = "";

    public static final String ELEMENT_ANNOTATION_SET = "annotationSet";
    public static final String ELEMENT_PUBLICATION = "publication";
    public static final String ELEMENT_DC_CREATOR = "creator";
    public static final String ELEMENT_DC_IDENTIFIER = "identifier";
    public static final String ELEMENT_DC_TITLE = "title";
    public static final String ELEMENT_ANNOTATION = "annotation";
    public static final String ELEMENT_DC_DATE = "date";

    public static final String ELEMENT_TARGET = "target";
    public static final String ELEMENT_FRAGMENT = "fragment";
    public static final String ATTRIBBUTE_START = "start";
    public static final String ATTRIBUTE_END = "end";
    public static final String ELEMENT_TEXT = "text";
    public static final String ELEMENT_CONTENT = "content";

    @Override
    protected com.talmetix.android.adobe.shared.digitaleditions.annotations.metadata.AnnotationSet parse_T(XmlPullParser parser) throws Exception {

        parser.require(XmlPullParser.START_TAG, XMLNS, ELEMENT_ANNOTATION_SET);

        com.talmetix.android.adobe.shared.digitaleditions.annotations.metadata.AnnotationSet annotationSet =
                new com.talmetix.android.adobe.shared.digitaleditions.annotations.metadata.AnnotationSet();

        while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {

            if (parser.getEventType() == XmlPullParser.START_TAG) {

                // Children are matched by local name, ignoring case, and their namespace is not
                // checked. Elements with other names are passed over by nextTag.
                if (parser.getName().equalsIgnoreCase(ELEMENT_PUBLICATION)) {
                    annotationSet.publication = parse_publication(parser);
                } else if (parser.getName().equalsIgnoreCase(ELEMENT_ANNOTATION)) {

                    // annotations stays null when the document has no annotation elements.
                    if (annotationSet.annotations == null) {
                        annotationSet.annotations = new ArrayList<>();
                    }

                    annotationSet.annotations.add(parse_annotation(parser));
                }
            }

            if (parser.getEventType() == XmlPullParser.END_TAG) {

                // This test runs after the start-tag branch because child parsers return
                // positioned on their own end tag. Only the annotationSet name ends the loop.
                if (parser.getName().equalsIgnoreCase(ELEMENT_ANNOTATION_SET))
                    break;
            }

            parser.nextTag();
        }

        parser.require(XmlPullParser.END_TAG, XMLNS, ELEMENT_ANNOTATION_SET);

        return annotationSet;
    }

    private Publication parse_publication(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, XMLNS, ELEMENT_PUBLICATION);

        Publication publication = new Publication();

        while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {

            if (parser.getEventType() == XmlPullParser.START_TAG) {

                // A repeated title, creator or identifier replaces the earlier value, so the last
                // one wins.
                if (parser.getName().equalsIgnoreCase(ELEMENT_DC_TITLE)) {
                    publication.title = new DC_Title();
                    publication.title.value = parse_String(parser, XMLNS_DC, ELEMENT_DC_TITLE);

                } else if (parser.getName().equalsIgnoreCase(ELEMENT_DC_CREATOR)) {
                    publication.creator = new DC_Creator();
                    publication.creator.value = parse_String(parser, XMLNS_DC, ELEMENT_DC_CREATOR);

                } else if (parser.getName().equalsIgnoreCase(ELEMENT_DC_IDENTIFIER)) {
                    publication.identyfier = new DC_Identyfier();
                    publication.identyfier.value = parse_String(parser, XMLNS_DC, ELEMENT_DC_IDENTIFIER);

                }
            }

            if (parser.getEventType() == XmlPullParser.END_TAG) {

                if (parser.getName().equalsIgnoreCase(ELEMENT_PUBLICATION))
                    break;
            }

            parser.nextTag();
        }

        parser.require(XmlPullParser.END_TAG, XMLNS, ELEMENT_PUBLICATION);

        return publication;
    }

    private Annotation parse_annotation(XmlPullParser parser) throws XmlPullParserException, IOException {

        parser.require(XmlPullParser.START_TAG, null, ELEMENT_ANNOTATION);

        Annotation annotation = new Annotation();

        while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {

            if (parser.getEventType() == XmlPullParser.START_TAG) {

                if (parser.getName().equalsIgnoreCase(ELEMENT_DC_TITLE)) {
                    annotation.title = new DC_Title();
                    annotation.title.value = parse_String(parser, XMLNS_DC, ELEMENT_DC_TITLE);

                } else if (parser.getName().equalsIgnoreCase(ELEMENT_DC_CREATOR)) {
                    annotation.creator = new DC_Creator();
                    annotation.creator.value = parse_String(parser, XMLNS_DC, ELEMENT_DC_CREATOR);

                } else if (parser.getName().equalsIgnoreCase(ELEMENT_DC_IDENTIFIER)) {
                    annotation.identyfier = new DC_Identyfier();
                    annotation.identyfier.value = parse_String(parser, XMLNS_DC, ELEMENT_DC_IDENTIFIER);

                } else if (parser.getName().equalsIgnoreCase(ELEMENT_DC_DATE)) {

                    // A date that fails to parse leaves the date null instead of failing the whole
                    // document.
                    annotation.date = new DC_Date();

                    try {
                        annotation.date.value = parse_Time3339(parser, XMLNS_DC, ELEMENT_DC_DATE);
                        // The date is kept in GMT, so the serializer writes it back in that zone.
                        annotation.date.value.switchTimezone("GMT");
                    } catch (Exception e)
                    {
                       annotation.date = null; // invalid date
                    }
                } else if (parser.getName().equalsIgnoreCase(ELEMENT_TARGET)) {
                    annotation.target = parse_target(parser);
                } else if (parser.getName().equalsIgnoreCase(ELEMENT_CONTENT)) {
                    annotation.content = parse_content(parser);
                }
            }

            if (parser.getEventType() == XmlPullParser.END_TAG) {

                if (parser.getName().equalsIgnoreCase(ELEMENT_ANNOTATION))
                    break;
            }

            parser.nextTag();
        }

        parser.require(XmlPullParser.END_TAG, null, ELEMENT_ANNOTATION);

        return annotation;
    }

    private Target parse_target(XmlPullParser parser) throws XmlPullParserException, IOException {

        parser.require(XmlPullParser.START_TAG, null, ELEMENT_TARGET);

        Target target = new Target();

        while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {

            if (parser.getEventType() == XmlPullParser.START_TAG) {

                if (parser.getName().equalsIgnoreCase(ELEMENT_FRAGMENT)) {
                    target.fragment = parse_fragment(parser);
                }
            }

            if (parser.getEventType() == XmlPullParser.END_TAG) {

                if (parser.getName().equalsIgnoreCase(ELEMENT_TARGET))
                    break;
            }

            parser.nextTag();
        }

        parser.require(XmlPullParser.END_TAG, null, ELEMENT_TARGET);

        return target;
    }

    private Fragment parse_fragment(XmlPullParser parser) throws XmlPullParserException, IOException {

        parser.require(XmlPullParser.START_TAG, null, ELEMENT_FRAGMENT);

        Fragment fragment = new Fragment();
        // Attributes must be read before the loop moves off the fragment start tag. Each is null
        // when absent.
        fragment.attribute_start = parser.getAttributeValue(XMLNS_ANNOTATION, ATTRIBBUTE_START);
        fragment.attribute_end = parser.getAttributeValue(XMLNS_ANNOTATION, ATTRIBUTE_END);

        while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {

            if (parser.getEventType() == XmlPullParser.START_TAG) {

                if (parser.getName().equalsIgnoreCase(ELEMENT_TEXT)) {
                    fragment.text = parse_String(parser, null, ELEMENT_TEXT);
                }
            }

            if (parser.getEventType() == XmlPullParser.END_TAG) {

                if (parser.getName().equalsIgnoreCase(ELEMENT_FRAGMENT))
                    break;
            }

            parser.nextTag();
        }

        parser.require(XmlPullParser.END_TAG, null, ELEMENT_FRAGMENT);

        return fragment;
    }

    private Content parse_content(XmlPullParser parser) throws XmlPullParserException, IOException {

        parser.require(XmlPullParser.START_TAG, null, ELEMENT_CONTENT);

        Content content = new Content();

        while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {

            if (parser.getEventType() == XmlPullParser.START_TAG) {

                if (parser.getName().equalsIgnoreCase(ELEMENT_TEXT)) {
                    content.text = parse_String(parser, null, ELEMENT_TEXT);
                } else if (parser.getName().equalsIgnoreCase(ELEMENT_DC_DATE)) {
                    content.date = new DC_Date();
                    try {
                        content.date.value = parse_Time3339(parser, XMLNS_DC, ELEMENT_DC_DATE);
                        content.date.value.switchTimezone("GMT");
                    } catch (Exception e)
                    {
                        content.date = null; // invalid date
                    }
                }
            }

            if (parser.getEventType() == XmlPullParser.END_TAG) {

                if (parser.getName().equalsIgnoreCase(ELEMENT_CONTENT))
                    break;
            }

            parser.nextTag();
        }

        parser.require(XmlPullParser.END_TAG, null, ELEMENT_CONTENT);

        return content;
    }

    @Override
    protected String getTag_T() {
        return ELEMENT_ANNOTATION_SET;
    }
}
