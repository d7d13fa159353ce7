/*
 * Base holder for most element classes; adds nothing to the xml:lang and xml:base fields.
 */
package com.talmetix.android.midiapolis.shared.opds.metadata.atom;

public class ATOM_Base extends CommonAttributes {
}
