/*
 * Reads one object of type T from an XML stream with a namespace-aware pull parser. parse() walks
 * the events until the first start tag whose local name matches getTag_T(), ignoring case, and
 * then hands the parser, still on that tag, to the subclass's parse_T(). Subclasses build T by
 * calling the protected parse_* helpers. Each helper requires the parser to be on a named start
 * tag, reads that element's text and leaves the parser on the matching end tag, so calls can be
 * chained field by field.
 */
package com.talmetix.android.shared.xml;

import android.text.TextUtils;
import android.text.format.Time;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public abstract class BaseXmlPullParser<T>
{
    /*
    Skips ahead to the first start tag named getTag_T() and hands the parser
    to parse_T(parser). Returns null if the document has no such tag.
     */

    //START SETUP
    public T parse(InputStream instream) throws Exception
    {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();

        // With namespaces on, getName() gives the local name without any prefix, so a root tag
        // written as atom:feed still matches a getTag_T() of "feed".
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();

        parser.setInput(instream, "UTF-8");

        T instance = null;

        // If the root tag never appears, the loop runs to END_DOCUMENT and null is returned; once
        // the tag is found, break ends the scan, so later matching tags are ignored.
        while (parser.getEventType() != XmlPullParser.END_DOCUMENT)
        {
            if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase(getTag_T()))
            {
                instance = parse_T(parser);

                break;
            }
            else
            {
                // Every other event, text included, is skipped until the root tag or the end of
                // the document.
                parser.next();
            }
        }

        // The stream is closed here whether or not the root tag was found, so callers cannot reuse
        // it after parse().
        instream.close();

        return instance;
    }

    //This is the root tag for the parse.
    protected abstract String getTag_T();

    protected abstract T parse_T(XmlPullParser parser) throws Exception;
    //END SETUP

    //BASIC DATATYPES
    protected String parse_String(XmlPullParser parser, String namespace, String name) throws XmlPullParserException, IOException
    {
        String string;

        // require() throws unless the current event is a START_TAG with this namespace and name; a
        // null namespace or name leaves that part unchecked.
        parser.require(XmlPullParser.START_TAG, namespace, name);
        string = parse_String(parser);
        // After the text is read, the parser must be on this element's END_TAG, so an element that
        // holds child elements makes this throw.
        parser.require(XmlPullParser.END_TAG, namespace, name);

        return string;
    }

     //CAUTION! MOVES PARSER INSTANCE TO NEXT EVENT!!!
    protected String parse_String(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        String result = "";


        // For an empty element such as <title/>, the next event is END_TAG, so "" is returned and
        // the parser is already on the end tag the caller requires.
        if (parser.next() == XmlPullParser.TEXT)
        {
            result = parser.getText();
            // nextTag() skips whitespace and stops on the following tag, normally this element's
            // END_TAG; it throws if non-whitespace text or any event other than a tag comes first.
            parser.nextTag();//move to the next tag
        }

        return result;
    }

    protected URI parse_URI(XmlPullParser parser, String namespace, String name) throws XmlPullParserException, IOException
    {
        String string;

        parser.require(XmlPullParser.START_TAG, namespace, name);
        string = parse_String(parser);
        parser.require(XmlPullParser.END_TAG, namespace, name);

        return parse_URI(string);
    }

    protected URI parse_URI(String string)
    {
        URI uri = null;

        // Null or empty text gives a null URI rather than an exception. Only spaces are escaped,
        // so "a b.png" becomes "a%20b.png", while other illegal characters still make URI.create
        // throw IllegalArgumentException.
        if (!TextUtils.isEmpty(string))
            uri = URI.create(string.replace(" ","%20"));

        return uri;
    }

    protected URL parse_URL(XmlPullParser parser, String namespace, String name) throws XmlPullParserException, IOException, MalformedURLException
    {
        String string;

        parser.require(XmlPullParser.START_TAG, namespace, name);
        string = parse_String(parser);
        parser.require(XmlPullParser.END_TAG, namespace, name);

        return parse_URL(string);
    }

    protected URL parse_URL(String string) throws MalformedURLException
    {
        URL url = null;

        // Handled the same way as parse_URI: empty text gives null and spaces become %20. new URL
        // throws MalformedURLException when the protocol is unknown or missing.
        if (!TextUtils.isEmpty(string))
        {
            string = string.replace(" ","%20");
            url = new URL(string);
        }

        return url;
    }

    protected Date parse_Date(XmlPullParser parser, String namespace, String name) throws XmlPullParserException, IOException, ParseException
    {
        String date;
        DateFormat f;
        Date dt;

        parser.require(XmlPullParser.START_TAG, namespace, name);
        date = parse_String(parser);
        parser.require(XmlPullParser.END_TAG, namespace, name);

        // getDateInstance() uses the default style and the device's default locale, so the
        // accepted text depends on the locale; unreadable text, including an empty element, throws
        // ParseException.
        f = DateFormat.getDateInstance();
        dt = f.parse(date);

        return dt;
    }

    protected Time parse_Time(XmlPullParser parser, String namespace, String name) throws XmlPullParserException, IOException, ParseException
    {
        String time;
        Time time2 = null;

        parser.require(XmlPullParser.START_TAG, namespace, name);
        time = parse_String(parser);
        time2 = new Time();
        // parse() returns whether the value is UTC, not success; malformed text throws. The value
        // is parsed before the end tag is checked.
        time2.parse(time);
        parser.require(XmlPullParser.END_TAG, namespace, name);

        return time2;
    }

    protected Time parse_Time3339(XmlPullParser parser, String namespace, String name) throws XmlPullParserException, IOException, ParseException
    {
        String time;
        Time time2 = null;

        parser.require(XmlPullParser.START_TAG, namespace, name);
        time = parse_String(parser);
        time2 = new Time();
        // Unlike parse_Time, this expects RFC 3339 timestamp text; parse3339 throws on input it
        // cannot read.
        time2.parse3339(time);
        parser.require(XmlPullParser.END_TAG, namespace, name);

        return time2;
    }

    protected Integer parse_Integer(XmlPullParser parser, String namespace, String name) throws XmlPullParserException, IOException
    {
        String string;

        parser.require(XmlPullParser.START_TAG, namespace, name);
        string = parse_String(parser);
        parser.require(XmlPullParser.END_TAG, namespace, name);

        // An empty element gives "" here, which Integer.valueOf rejects with
        // NumberFormatException, as it does out-of-range values; parse_Double and parse_Long
        // handle an empty element the same way.
        return Integer.valueOf(string);
    }

    protected Double parse_Double(XmlPullParser parser, String namespace, String name) throws XmlPullParserException, IOException
    {
        String string;

        parser.require(XmlPullParser.START_TAG, namespace, name);
        string = parse_String(parser);
        parser.require(XmlPullParser.END_TAG, namespace, name);

        return Double.valueOf(string);
    }

    protected Long parse_Long(XmlPullParser parser, String namespace, String name) throws XmlPullParserException, IOException
    {
        String string;

        parser.require(XmlPullParser.START_TAG, namespace, name);
        string = parse_String(parser);
        parser.require(XmlPullParser.END_TAG, namespace, name);

        return Long.valueOf(string);
    }

    //End Basic Datatypes
}
