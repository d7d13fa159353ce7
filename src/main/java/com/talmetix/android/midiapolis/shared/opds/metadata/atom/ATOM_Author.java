/*
 * Author person construct; all of its fields come from PersonConstruct.
 */
package com.talmetix.android.midiapolis.shared.opds.metadata.atom;

public class  ATOM_Author extends PersonConstruct {
}
