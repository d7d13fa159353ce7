/*
 * Category holder: scheme as a URI, with term and label as plain strings.
 */
package com.talmetix.android.midiapolis.shared.opds.metadata.atom;

import java.net.URI;

public class ATOM_Category extends ATOM_Base {
	public URI attribute_scheme;
	public String attribute_term;
	public String attribute_label;
}
