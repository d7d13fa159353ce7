/*
 * Base for author and contributor, holding optional name, uri and email children.
 */
package com.talmetix.android.midiapolis.shared.opds.metadata.atom;

public class PersonConstruct extends ATOM_Base {

	public ATOM_Name atom_Name;
	public ATOM_Uri atom_Uri;
	public ATOM_Email atom_Email;
}
