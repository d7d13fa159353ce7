/*
 * Link holder; only href is parsed as a URI, and length stays a string rather than a number.
 */
package com.talmetix.android.midiapolis.shared.opds.metadata.atom;

import java.net.URI;

public class ATOM_Link extends ATOM_Base {
	public URI attribute_href;
	public String attribute_rel;
	public String attribute_type;
	public String attribute_hreflang;
	public String attribute_title;
	public String attribute_length;
}
