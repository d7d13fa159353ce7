/*
 * Bare name string holder used by PersonConstruct, without common attributes.
 */
package com.talmetix.android.midiapolis.shared.opds.metadata.atom;

public class ATOM_Name {
	public String value;
}
