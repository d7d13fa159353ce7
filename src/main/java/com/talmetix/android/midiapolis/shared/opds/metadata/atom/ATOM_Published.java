/*
 * Published date construct; its Time value comes from DateConstruct.
 */
package com.talmetix.android.midiapolis.shared.opds.metadata.atom;

public class ATOM_Published extends DateConstruct {
}
