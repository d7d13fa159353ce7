/*
 * Generator holder: optional uri and version attributes plus the text value.
 */
package com.talmetix.android.midiapolis.shared.opds.metadata.atom;

import java.net.URI;

public class ATOM_Generator extends ATOM_Base {
	public URI attribute_uri;
	public String attribute_version;
	public String value;
}
