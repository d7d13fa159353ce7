/*
 * Base attributes for most holders: language as a string and base as a URI.
 */
package com.talmetix.android.midiapolis.shared.opds.metadata.atom;

import java.net.URI;

public class CommonAttributes {
	public String attribute_xml_lang;
	public URI attribute_xml_base;
}
