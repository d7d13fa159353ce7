/*
 * Base for text elements: a TEXT, HTML or XHTML type plus the string value.
 */
package com.talmetix.android.midiapolis.shared.opds.metadata.atom;

public class TextConstruct extends ATOM_Base {
	public enum Type {
		TEXT, HTML, XHTML
	};

	public Type attribute_type;
	public String value;
}
