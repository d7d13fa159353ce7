/*
 * Title text construct; its type and value come from TextConstruct.
 */
package com.talmetix.android.midiapolis.shared.opds.metadata.atom;

public class ATOM_Title extends TextConstruct {
}
