/*
 * Turns a fulfillmentToken XML element into a FulfillmentToken object tree by recursive descent
 * over a pull parser. parse_T handles the root element and hands resourceItemInfo to its own
 * helper, which in turn hands metadata and licenseToken to theirs; licenseToken passes permissions
 * on, and permissions passes each permission kind to parse_permissionElement. Every one of these
 * methods has the same contract: it is entered with the parser on its own start tag, loops over
 * events dispatching the child start tags it knows, stops on its own end tag, and returns with the
 * parser still on that end tag so the caller's loop can step past it. Leaf values are read through
 * the inherited parse_String, parse_URL, parse_Integer, parse_Long and parse_Time3339 helpers.
 * Dublin Core fields inside metadata are read in the dc namespace, and everything else in the
 * adept namespace.
 */
package com.talmetix.android.adobe.shared.drm.acsm;

import com.talmetix.android.adobe.shared.drm.acsm.metadata.DownloadType;
import com.talmetix.android.adobe.shared.drm.acsm.metadata.FulfillmentToken;
import com.talmetix.android.adobe.shared.drm.acsm.metadata.FulfillmentType;
import com.talmetix.android.adobe.shared.drm.acsm.metadata.LicenseToken;
import com.talmetix.android.adobe.shared.drm.acsm.metadata.Metadata;
import com.talmetix.android.adobe.shared.drm.acsm.metadata.PermissionElement;
import com.talmetix.android.adobe.shared.drm.acsm.metadata.Permissions;
import com.talmetix.android.adobe.shared.drm.acsm.metadata.ResourceItemInfo;
import com.talmetix.android.midiapolis.shared.opds.metadata.dc.DC_Creator;
import com.talmetix.android.midiapolis.shared.opds.metadata.dc.DC_Format;
import com.talmetix.android.midiapolis.shared.opds.metadata.dc.DC_Identyfier;
import com.talmetix.android.midiapolis.shared.opds.metadata.dc.DC_Language;
import com.talmetix.android.midiapolis.shared.opds.metadata.dc.DC_Publisher;
import com.talmetix.android.midiapolis.shared.opds.metadata.dc.DC_Title;
import com.talmetix.android.shared.xml.BaseXmlPullParser;

import java.io.IOException;
import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Binds the generic pull parser base to FulfillmentToken. The element names it recognizes are the
 * constants below, which the dispatch loops compare by local name, ignoring case.
 */
@SuppressWarnings("SpellCheckingInspection")
public class ACSMParser extends BaseXmlPullParser<FulfillmentToken>
{
    /**
     * <para xml:lang="en">Label for FULFILLMENT meta data. 'fulfillmentToken'</para>
     */
    @Override
    protected String getTag_T()
    {
        // Reports fulfillmentToken as the element this parser handles; parse_T requires this same
        // name on both the opening and the closing tag.
        return ELEMENT_FULFILLMENT_TOKEN;
    }

    /**
     * <para xml:lang="en">XML Name Space</para>
     */
    public static final String XMLNS = "http://ns.adobe.com/adept";

    /**
     * <para xml:lang="en">Fulfillment label for FULFILLMENT label.</para>
     */
    public static final String ELEMENT_FULFILLMENT_TOKEN = "fulfillmentToken";

    /**
     * <para xml:lang="en">Fulfillment label for DISTRIBUTOR id.</para>
     */
    public static final String ELEMENT_DISTRIBUTOR = "distributor";

    /**
     * <para xml:lang="en">Fulfillment label for OPERATOR url.</para>
     */
    public static final String ELEMENT_OPERATOR_URL = "operatorURL";

    /**
     * <para xml:lang="en">Fulfillment label for TRANSACTION id.</para>
     */
    public static final String ELEMENT_TRANSACTION = "transaction";

    /**
     * <para xml:lang="en">Fulfillment label for PURCHASE date.</para>
     */
    public static final String ELEMENT_PURCHASE = "purchase";

    /**
     * <para xml:lang="en">Fulfillment label for EXPIRATION date.</para>
     */
    public static final String ELEMENT_EXPIRATION = "expiration";

    /**
     * <para xml:lang="en">Fulfillment label for RESOURCE ITEM INFO.</para>
     */
    public static final String ELEMENT_RESOURCE_ITEM_INFO = "resourceItemInfo";

    /**
     * <para xml:lang="en">Fulfillment label for HMAC hash.</para>
     */
    public static final String ELEMENT_HMAC = "hmac";

    /**
     * <para xml:lang="en">Fulfillment label for USER ID.</para>
     */
    public static final String ELEMENT_USER_ID = "userId";


    /**
     * <para xml:lang="en">Fulfillment label for RESOURCE.</para>
     */
    public static final String ELEMENT_RESOURCE = "resource";


    /**
     * <para xml:lang="en">Fulfillment label for RESOURCE ITEM.</para>
     */
    public static final String ELEMENT_RESOURCE_ITEM = "resourceItem";

    /**
     * <para xml:lang="en">Fulfillment label for METADATA.</para>
     */
    public static final String ELEMENT_METADATA = "metadata";


    /**
     * <para xml:lang="en">Fulfillment label for LICENSE TOKEN.</para>
     */
    public static final String ELEMENT_LICENSE_TOKEN = "licenseToken";

    /**
     * <para xml:lang="en">Fulfillment label for SRC.</para>
     */
    public static final String ELEMENT_SRC = "src";

    /**
     * <para xml:lang="en">Fulfillment label for DOWNLOAD TYPE.</para>
     */
    public static final String ELEMENT_DOWNLOAD_TYPE = "downloadType";

    /**
     * <para xml:lang="en">Fulfillment label for  FULFILLMENT TYPE.</para>
     */
    public static final String ELEMENT_FULFILLMENT_TYPE = "fulfillmentType";

    /**
     * <para xml:lang="en">Fulfillment label for DISPLAY.</para>
     */
    public static final String ELEMENT_DISPLAY = "display";

    /**
     * <para xml:lang="en">Fulfillment label for PRINT.</para>
     */
    public static final String ELEMENT_PRINT = "print";

    /**
     * <para xml:lang="en">Fulfillment label for PLAY.</para>
     */
    public static final String ELEMENT_PLAY = "play";


    /**
     * <para xml:lang="en">Fulfillment label for EXCERPT.</para>
     */
    public static final String ELEMENT_EXCERPT = "excerpt";


    /**
     * <para xml:lang="en">Fulfillment label for DURATION.</para>
     */
    public static final String ELEMENT_DURATION = "duration";


    /**
     * <para xml:lang="en">Fulfillment label for UNTIL.</para>
     */
    public static final String ELEMENT_UNTIL = "until";


    /**
     * <para xml:lang="en">Fulfillment label for THUMBNAIL URL.</para>
     */
    public static final String ELEMENT_THUMBNAIL_URL = "thumbnailURL";

    /**
     * <para xml:lang="en">Fulfillment label for PERMISSIONS.</para>
     */
    public static final String ELEMENT_PERMISSIONS = "permissions";


    /**
     * <para xml:lang="en">Dublin Core Meta Data XML Name Space</para>
     */
    public static final String XMLNS_DC = "http://purl.org/dc/elements/1.1/";

    /**
     * <para xml:lang="en">Dublin Core Meta Data 'title' label.</para>
     */
    public static final String DC_ELEMENT_TITLE = "title";

    /**
     * <para xml:lang="en">Dublin Core Meta Data 'creator' label.</para>
     */
    public static final String DC_ELEMENT_CREATOR = "creator";

    /**
     * <para xml:lang="en">Dublin Core Meta Data 'format' label.</para>
     */
    public static final String DC_ELEMENT_FORMAT = "format";

    /**
     * <para xml:lang="en">Dublin Core Meta Data 'identifier' label.</para>
     */
    public static final String DC_ELEMENT_IDENTIFIER = "identifier";

    /**
     * <para xml:lang="en">Dublin Core Meta Data 'language' label.</para>
     */
    public static final String DC_ELEMENT_LANGUAGE = "language";

    /**
     * <para xml:lang="en">Dublin Core Meta Data 'publisher' label.</para>
     */
    public static final String DC_ELEMENT_PUBLISHER = "publisher";


    /**
     * Builds the FulfillmentToken from the root element. A malformed purchase or expiration date
     * throws ParseException out of this method, whereas a bad until date is caught deeper in
     * parse_permissionElement. parse_URL can also throw MalformedURLException here.
     */
    @Override
    protected FulfillmentToken parse_T(XmlPullParser xpp) throws XmlPullParserException, IOException, ParseException, MalformedURLException
    {
        // Throws XmlPullParserException unless the parser sits on a fulfillmentToken start tag in
        // the adept namespace. Every helper below checks its own entry point in the same way.
        xpp.require(XmlPullParser.START_TAG, XMLNS, ELEMENT_FULFILLMENT_TOKEN);
        FulfillmentToken parsedObject = new FulfillmentToken();

        // The attribute is looked up with an empty namespace, so it must be unprefixed.
        // getAttributeValue returns null when the attribute is absent, and that null is passed to
        // fromValue as is.
        parsedObject.fulfillmentType = FulfillmentType.fromValue(xpp.getAttributeValue("", ELEMENT_FULFILLMENT_TYPE));

        // On the first pass the current event is the root start tag itself, which matches no child
        // name, so control falls through to nextTag. The END_DOCUMENT test only guards against
        // running off a truncated document.
        while (xpp.getEventType() != XmlPullParser.END_DOCUMENT)
        {
            if (xpp.getEventType() == XmlPullParser.START_TAG)
            {
                // Dispatch compares only the local name, ignoring both case and namespace. A start
                // tag with any other name gets no handler, and the loop simply advances with
                // nextTag.
                if (xpp.getName().equalsIgnoreCase(ELEMENT_DISTRIBUTOR))
                {
                    parsedObject.distributor = parse_String(xpp, XMLNS, ELEMENT_DISTRIBUTOR);
                }
                else if (xpp.getName().equalsIgnoreCase(ELEMENT_OPERATOR_URL))
                {
                    parsedObject.operatorURL = parse_URL(xpp, XMLNS, ELEMENT_OPERATOR_URL);
                }
                else if (xpp.getName().equalsIgnoreCase(ELEMENT_TRANSACTION))
                {
                    parsedObject.transaction = parse_String(xpp, XMLNS, ELEMENT_TRANSACTION);
                }
                else if (xpp.getName().equalsIgnoreCase(ELEMENT_PURCHASE))
                {
                    // Date treats the long returned by toMillis(false) as milliseconds since the
                    // epoch. A ParseException from the date text is not caught, so it aborts the
                    // whole parse.
                    parsedObject.purchase = new Date(parse_Time3339(xpp, XMLNS, ELEMENT_PURCHASE).toMillis(false));
                }
                else if (xpp.getName().equalsIgnoreCase(ELEMENT_EXPIRATION))
                {
                    parsedObject.expiration = new Date(parse_Time3339(xpp, XMLNS, ELEMENT_EXPIRATION).toMillis(false));
                }
                else if (xpp.getName().equalsIgnoreCase(ELEMENT_RESOURCE_ITEM_INFO))
                {
                    // The helper consumes the entire resourceItemInfo subtree and returns on its
                    // end tag. As a result, this loop never sees the resource, metadata or license
                    // tags nested inside it.
                    parsedObject.resourceItemInfo = parse_resourceItemInfo(xpp);
                }
                else if (xpp.getName().equalsIgnoreCase(ELEMENT_HMAC))
                {
                    parsedObject.hmac = parse_String(xpp, XMLNS, ELEMENT_HMAC);
                }
                else if (xpp.getName().equalsIgnoreCase(ELEMENT_USER_ID))
                {
                    parsedObject.userId = parse_String(xpp, XMLNS, ELEMENT_USER_ID);
                }
            }
            // Only this element's own end tag stops the loop. End tags of children, including
            // those on which the helpers return, fall through to nextTag and are stepped past.
            if ((xpp.getEventType() == XmlPullParser.END_TAG) && xpp.getName().equalsIgnoreCase(ELEMENT_FULFILLMENT_TOKEN))
            {
                break;
            }
            // nextTag skips whitespace-only text between tags. It throws XmlPullParserException
            // when it meets any other text, or any event that is not a start or end tag.
            xpp.nextTag();
        }
        // If the loop ended because the document ran out, the parser is not on this end tag and
        // require throws, so no partially filled token is returned.
        xpp.require(XmlPullParser.END_TAG, XMLNS, ELEMENT_FULFILLMENT_TOKEN);


        // If an element appears more than once, the last occurrence overwrites the earlier ones.
        // Elements that never appear leave their fields as the FulfillmentToken constructor set
        // them.
        return parsedObject;
    }

    /**
     * Reads one resourceItemInfo subtree, entered on its start tag and returning on its end tag.
     * Because the names are compared as whole strings, the opening resourceItemInfo tag does not
     * match resource or resourceItem and so is not dispatched.
     */
    private ResourceItemInfo parse_resourceItemInfo(XmlPullParser xpp) throws XmlPullParserException, IOException
    {
        xpp.require(XmlPullParser.START_TAG, XMLNS, ELEMENT_RESOURCE_ITEM_INFO);
        ResourceItemInfo parsedObject = new ResourceItemInfo();

        while (xpp.getEventType() != XmlPullParser.END_DOCUMENT)
        {
            if (xpp.getEventType() == XmlPullParser.START_TAG)
            {
                // The nested helpers called below use require with the exact name. A tag
                // dispatched here only because the case comparison ignored its spelling will
                // therefore throw inside the helper.
                if (xpp.getName().equalsIgnoreCase(ELEMENT_RESOURCE))
                {
                    parsedObject.resource = parse_String(xpp, XMLNS, ELEMENT_RESOURCE);
                }
                else if (xpp.getName().equalsIgnoreCase(ELEMENT_RESOURCE_ITEM))
                {
                    parsedObject.resourceItem = parse_Integer(xpp, XMLNS, ELEMENT_RESOURCE_ITEM);
                }
                else if (xpp.getName().equalsIgnoreCase(ELEMENT_METADATA))
                {
                    parsedObject.metadata = parse_metadata(xpp);
                }
                else if (xpp.getName().equalsIgnoreCase(ELEMENT_LICENSE_TOKEN))
                {
                    // licenseToken carries its own resource child, which is read inside
                    // parse_licensetoken. It therefore lands in LicenseToken.resource and does not
                    // overwrite parsedObject.resource here.
                    parsedObject.licenseToken = parse_licensetoken(xpp);
                }
                else if (xpp.getName().equalsIgnoreCase(ELEMENT_SRC))
                {
                    parsedObject.src = parse_URL(xpp, XMLNS, ELEMENT_SRC);
                }
                else if (xpp.getName().equalsIgnoreCase(ELEMENT_DOWNLOAD_TYPE))
                {
                    // The raw element text is handed to DownloadType.fromValue, and the enum
                    // lookup decides what happens to values it does not know.
                    parsedObject.downloadType = DownloadType.fromValue(parse_String(xpp, XMLNS, ELEMENT_DOWNLOAD_TYPE));
                }
            }
            // Stops on the closing resourceItemInfo tag. The closing tags of metadata and
            // licenseToken, which the helpers return on, are not matched here and are stepped
            // past.
            if ((xpp.getEventType() == XmlPullParser.END_TAG) && xpp.getName().equalsIgnoreCase(ELEMENT_RESOURCE_ITEM_INFO))
            {
                break;
            }
            xpp.nextTag();
        }
        xpp.require(XmlPullParser.END_TAG, XMLNS, ELEMENT_RESOURCE_ITEM_INFO);
        return parsedObject;
    }

    /**
     * Reads a licenseToken subtree, keeping only its resource text and its permissions block. The
     * start tag on entry matches neither child name, so the first pass just advances.
     */
    private LicenseToken parse_licensetoken(XmlPullParser xpp) throws XmlPullParserException, IOException
    {
        xpp.require(XmlPullParser.START_TAG, XMLNS, ELEMENT_LICENSE_TOKEN);
        LicenseToken parsedObject = new LicenseToken();

        while (xpp.getEventType() != XmlPullParser.END_DOCUMENT)
        {
            if (xpp.getEventType() == XmlPullParser.START_TAG)
            {
                if (xpp.getName().equalsIgnoreCase(ELEMENT_RESOURCE))
                {
                    parsedObject.resource = parse_String(xpp, XMLNS, ELEMENT_RESOURCE);
                }
                else if (xpp.getName().equalsIgnoreCase(ELEMENT_PERMISSIONS))
                {
                    parsedObject.permissions = parse_permissions(xpp);
                }
            }
            if ((xpp.getEventType() == XmlPullParser.END_TAG) && xpp.getName().equalsIgnoreCase(ELEMENT_LICENSE_TOKEN))
            {
                break;
            }
            xpp.nextTag();
        }
        xpp.require(XmlPullParser.END_TAG, XMLNS, ELEMENT_LICENSE_TOKEN);
        return parsedObject;
    }

    /**
     * Collects the four permission kinds into one Permissions object. Each kind has the same inner
     * shape, so all four share parse_permissionElement and differ only in the name they pass.
     */
    private Permissions parse_permissions(XmlPullParser xpp) throws XmlPullParserException, IOException
    {
        xpp.require(XmlPullParser.START_TAG, XMLNS, ELEMENT_PERMISSIONS);
        Permissions parsedObject = new Permissions();

        while (xpp.getEventType() != XmlPullParser.END_DOCUMENT)
        {
            if (xpp.getEventType() == XmlPullParser.START_TAG)
            {
                if (xpp.getName().equalsIgnoreCase(ELEMENT_DISPLAY))
                {
                    // Passing the element name lets the shared helper both check the opening tag
                    // and recognize its own closing tag. For example, "print" makes it require an
                    // adept print start tag and stop on the print end tag.
                    parsedObject.display = parse_permissionElement(xpp, ELEMENT_DISPLAY);
                }
                else if (xpp.getName().equalsIgnoreCase(ELEMENT_PLAY))
                {
                    parsedObject.play = parse_permissionElement(xpp, ELEMENT_PLAY);
                }
                else if (xpp.getName().equalsIgnoreCase(ELEMENT_PRINT))
                {
                    parsedObject.print = parse_permissionElement(xpp, ELEMENT_PRINT);
                }
                else if (xpp.getName().equalsIgnoreCase(ELEMENT_EXCERPT))
                {
                    parsedObject.excerpt = parse_permissionElement(xpp, ELEMENT_EXCERPT);
                }
            }
            // A permission kind that is absent leaves its field as the Permissions constructor set
            // it. A kind that appears twice keeps only the last one parsed.
            if ((xpp.getEventType() == XmlPullParser.END_TAG) && xpp.getName().equalsIgnoreCase(ELEMENT_PERMISSIONS))
            {
                break;
            }
            xpp.nextTag();
        }
        xpp.require(XmlPullParser.END_TAG, XMLNS, ELEMENT_PERMISSIONS);
        return parsedObject;
    }

    /**
     * elName must be the local name of the tag the parser is currently on, since it drives both
     * the entry require and the break test. The element's children are optional duration and until
     * values.
     */
    private PermissionElement parse_permissionElement(XmlPullParser xpp, String elName) throws XmlPullParserException, IOException
    {
        xpp.require(XmlPullParser.START_TAG, XMLNS, elName);
        PermissionElement parsedObject = new PermissionElement();

        while (xpp.getEventType() != XmlPullParser.END_DOCUMENT)
        {
            if (xpp.getEventType() == XmlPullParser.START_TAG)
            {
                if (xpp.getName().equalsIgnoreCase(ELEMENT_DURATION))
                {
                    // duration is read as a long by the inherited helper. Its unit is whatever the
                    // document uses; no scaling is applied here.
                    parsedObject.duration = parse_Long(xpp, XMLNS, ELEMENT_DURATION);
                }
                else if (xpp.getName().equalsIgnoreCase(ELEMENT_UNTIL))
                {
                    // Unlike purchase and expiration in parse_T, a bad until date is caught here,
                    // so it cannot abort the whole fulfillment parse.
                    try
                    {
                        parsedObject.until = new Date(parse_Time3339(xpp, XMLNS, ELEMENT_UNTIL).toMillis(false));
                    }
                    catch (ParseException e)
                    {
                        // After the stack trace is printed, until keeps its prior value and the
                        // loop carries on from wherever the failed read left the parser.
                        e.printStackTrace();
                    }
                }
            }
            if ((xpp.getEventType() == XmlPullParser.END_TAG) && xpp.getName().equalsIgnoreCase(elName))
            {
                break;
            }
            xpp.nextTag();
        }
        // Returns positioned on this permission's end tag. The parse_permissions loop then sees
        // that tag, finds it is not its own, and advances past it.
        xpp.require(XmlPullParser.END_TAG, XMLNS, elName);
        return parsedObject;
    }

    /**
     * Reads the metadata block of a resource item: Dublin Core descriptive fields plus a thumbnail
     * URL. Each field is wrapped in its own DC_ type with a value string.
     */
    private Metadata parse_metadata(XmlPullParser xpp) throws XmlPullParserException, IOException
    {
        xpp.require(XmlPullParser.START_TAG, XMLNS, ELEMENT_METADATA);
        Metadata parsedObject = new Metadata();

        while (xpp.getEventType() != XmlPullParser.END_DOCUMENT)
        {
            if (xpp.getEventType() == XmlPullParser.START_TAG)
            {
                // Each match allocates a fresh wrapper before the value is read. A repeated
                // element therefore replaces the earlier wrapper rather than adding to it, and
                // only the last creator, title and so on survive.
                if (xpp.getName().equalsIgnoreCase(DC_ELEMENT_CREATOR))
                {
                    parsedObject.creator = new DC_Creator();
                    // Dispatch ignores the namespace, but the value itself is read with the Dublin
                    // Core namespace passed to parse_String.
                    parsedObject.creator.value = parse_String(xpp, XMLNS_DC, DC_ELEMENT_CREATOR);
                }
                else if (xpp.getName().equalsIgnoreCase(DC_ELEMENT_FORMAT))
                {
                    parsedObject.format = new DC_Format();
                    parsedObject.format.value = parse_String(xpp, XMLNS_DC, DC_ELEMENT_FORMAT);
                }
                else if (xpp.getName().equalsIgnoreCase(DC_ELEMENT_IDENTIFIER))
                {
                    parsedObject.identyfier = new DC_Identyfier();
                    parsedObject.identyfier.value = parse_String(xpp, XMLNS_DC, DC_ELEMENT_IDENTIFIER);
                }
                else if (xpp.getName().equalsIgnoreCase(DC_ELEMENT_LANGUAGE))
                {
                    parsedObject.language = new DC_Language();
                    parsedObject.language.value = parse_String(xpp, XMLNS_DC, DC_ELEMENT_LANGUAGE);
                }
                else if (xpp.getName().equalsIgnoreCase(DC_ELEMENT_PUBLISHER))
                {
                    parsedObject.publisher = new DC_Publisher();
                    parsedObject.publisher.value = parse_String(xpp, XMLNS_DC, DC_ELEMENT_PUBLISHER);
                }
                else if (xpp.getName().equalsIgnoreCase(DC_ELEMENT_TITLE))
                {
                    parsedObject.title = new DC_Title();
                    parsedObject.title.value = parse_String(xpp, XMLNS_DC, DC_ELEMENT_TITLE);
                }
                else if (xpp.getName().equalsIgnoreCase(ELEMENT_THUMBNAIL_URL))
                {
                    // thumbnailURL sits among the Dublin Core fields but belongs to the adept
                    // namespace, so it is read with XMLNS rather than XMLNS_DC.
                    parsedObject.thumbnailURL = parse_URL(xpp, XMLNS, ELEMENT_THUMBNAIL_URL);
                }
            }
            if ((xpp.getEventType() == XmlPullParser.END_TAG) && xpp.getName().equalsIgnoreCase(ELEMENT_METADATA))
            {
                break;
            }
            xpp.nextTag();
        }
        // Like every helper here, this returns while the parser is on the metadata end tag, and
        // the parse_resourceItemInfo loop advances past it.
        xpp.require(XmlPullParser.END_TAG, XMLNS, ELEMENT_METADATA);

        return parsedObject;
    }

}
