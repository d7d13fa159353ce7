/*
 * Identifier holder that keeps the id as an unparsed string.
 */
package com.talmetix.android.midiapolis.shared.opds.metadata.atom;

public class ATOM_Id extends ATOM_Base {
	public String value;
}
