/*
 * Bare URI holder used by PersonConstruct, without common attributes.
 */
package com.talmetix.android.midiapolis.shared.opds.metadata.atom;

import java.net.URI;

public class ATOM_Uri {
	public URI value;
}
