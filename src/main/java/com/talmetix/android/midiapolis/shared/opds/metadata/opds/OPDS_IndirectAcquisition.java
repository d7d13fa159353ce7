/*
 * Holds a type string and a list of nested instances, so acquisitions form a tree.
 */
package com.talmetix.android.midiapolis.shared.opds.metadata.opds;

import java.util.List;

public class OPDS_IndirectAcquisition {

    public String attribute_type;

    public List<OPDS_IndirectAcquisition> opds_indirectAcquisition;

}
