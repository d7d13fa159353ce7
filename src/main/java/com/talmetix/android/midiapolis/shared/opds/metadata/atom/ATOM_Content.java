/*
 * Content holder: its own TEXT/HTML/XHTML type, an optional src URI and the raw string value.
 */
package com.talmetix.android.midiapolis.shared.opds.metadata.atom;

import java.net.URI;

public class ATOM_Content extends ATOM_Base {

	public enum Type {
		TEXT, HTML, XHTML
	};

	public Type attribute_type;
	public URI attribute_src;
	public String value;
}
