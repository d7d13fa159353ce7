/*
 * Bare email string holder; unlike most holders, it carries no common attributes.
 */
package com.talmetix.android.midiapolis.shared.opds.metadata.atom;

public class ATOM_Email {

	public String value;

}
