/*
 * Logo holder whose value is kept as a URI, not as text.
 */
package com.talmetix.android.midiapolis.shared.opds.metadata.atom;

import java.net.URI;

public class ATOM_Logo extends ATOM_Base {
	public URI value;
}
