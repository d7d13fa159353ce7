/*
 * Contributor person construct; name, uri and email come from PersonConstruct.
 */
package com.talmetix.android.midiapolis.shared.opds.metadata.atom;

public class ATOM_Contributor extends PersonConstruct {
}
