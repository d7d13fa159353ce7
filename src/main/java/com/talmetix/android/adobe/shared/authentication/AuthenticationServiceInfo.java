package com.talmetix.android.adobe.shared.authentication;

import android.net.Uri;

import com.talmetix.android.shared.xml.BaseXmlPullParser;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds the sign-in methods and the certificate served by the authentication service info
 * endpoint.
 */
public class AuthenticationServiceInfo {

    private List<SignInMethod> methodList;
    private String certificate;

    private AuthenticationServiceInfo() {
    }

    public List<SignInMethod> getSignInMethods() {
        return methodList;
    }

    public String getCertificate() {
        return certificate;
    }

    public static Uri getAuthURL() {
        return Uri.parse("https://adeactivate.adobe.com/adept/AuthenticationServiceInfo");
    }

    /**
     * Returns null for any status other than 200. Connection and parse failures propagate as
     * exceptions.
     */
    public static AuthenticationServiceInfo load () throws Exception {

        AuthenticationServiceInfo info = null;

        HttpsURLConnection connection =
                (HttpsURLConnection) new URL(getAuthURL().toString()).openConnection();
        connection.setRequestMethod("GET");
        connection.connect();
        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {

            info = new AuthenticationServiceInfoParser()
                    .parse(connection.getInputStream());
        }

        connection.disconnect();

        return info;
    }

    static class AuthenticationServiceInfoParser extends BaseXmlPullParser<AuthenticationServiceInfo> {

        public static final String XMLNS = "http://ns.adobe.com/adept";

        public static final String ELEMENT_AUTHENTICATION_SERVICE_INFO = "authenticationServiceInfo";
        public static final String ELEMENT_CERTIFICATE = "certificate";
        public static final String ELEMENT_SIGN_IN_METHODS = "signInMethods";
        public static final String ELEMENT_SIGN_IN_METHOD = "signInMethod";
        public static final String ATTRIBUTE_NODE_ID = "nodeId";
        public static final String ATTRIBUTE_METHOD = "method";

        @Override
        protected AuthenticationServiceInfo parse_T(XmlPullParser parser) throws Exception {


            // Only the root element's namespace is checked. Children are matched by local name,
            // ignoring case.
            parser.require(XmlPullParser.START_TAG, XMLNS, ELEMENT_AUTHENTICATION_SERVICE_INFO);

            AuthenticationServiceInfo info = new AuthenticationServiceInfo();

            while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {

                if (parser.getEventType() == XmlPullParser.START_TAG) {

                    if (parser.getName().equalsIgnoreCase(ELEMENT_CERTIFICATE)) {
                        info.certificate = parse_String(parser, XMLNS, ELEMENT_CERTIFICATE);
                    } else if (parser.getName().equalsIgnoreCase(ELEMENT_SIGN_IN_METHODS)) {
                        // The list exists only after signInMethods is seen. Without it
                        // getSignInMethods returns null, and signInMethod elements must come after
                        // it.
                        info.methodList = new ArrayList<>();
                    } else if (parser.getName().equalsIgnoreCase(ELEMENT_SIGN_IN_METHOD)) {
                        info.methodList.add(parse_SignInMethod(parser));
                    } else {
                        // An unknown start tag is stepped past before nextTag moves on.
                        parser.next();
                    }
                }

                if (parser.getEventType() == XmlPullParser.END_TAG) {

                    // Stopping on the root end tag leaves the parser where the final require
                    // expects it.
                    if (parser.getName().equalsIgnoreCase(ELEMENT_AUTHENTICATION_SERVICE_INFO))
                        break;
                }

                // nextTag skips whitespace and throws on non-whitespace text between tags.
                parser.nextTag();
            }

            parser.require(XmlPullParser.END_TAG, XMLNS, ELEMENT_AUTHENTICATION_SERVICE_INFO);

            return info;

        }

        private SignInMethod parse_SignInMethod(XmlPullParser parser) throws XmlPullParserException, IOException {

            parser.require(XmlPullParser.START_TAG, XMLNS, ELEMENT_SIGN_IN_METHOD);

            SignInMethod method = new SignInMethod();
            // Attributes are read while the parser is still on the start tag. They carry no
            // namespace.
            method.method = parser.getAttributeValue("", ATTRIBUTE_METHOD);
            method.nodeId = parser.getAttributeValue("", ATTRIBUTE_NODE_ID);

            method.name = parse_String(parser);
            parser.require(XmlPullParser.END_TAG, XMLNS, ELEMENT_SIGN_IN_METHOD);

            return method;
        }

        @Override
        protected String getTag_T() {
            return ELEMENT_AUTHENTICATION_SERVICE_INFO;
        }

    }

    public static final class SignInMethod {

        private String method;
        private String nodeId;
        private String name;

        private SignInMethod() {
        }

        public String getMethod() {
            return method;
        }

        public String getNodeId() {
            return nodeId;
        }

        public String getName() {
            return name;
        }
    }
}
