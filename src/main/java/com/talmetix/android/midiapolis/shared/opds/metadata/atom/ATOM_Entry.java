/*
 * Single-entry holder: repeatable children (authors, contributors, links) are lists, and the rest
 * are single objects. Every field is public, and none is filled or checked here.
 */
package com.talmetix.android.midiapolis.shared.opds.metadata.atom;

import java.util.List;

public class ATOM_Entry extends ATOM_Base {

	public List<ATOM_Author> atom_author;
	public ATOM_Content atom_content;
	public List<ATOM_Contributor> atom_contributor;
	public ATOM_Id atom_id;
	public List<ATOM_Link> atom_link;
	public ATOM_Published atom_published;
	public ATOM_Rights atom_rights;
	public ATOM_Source atom_source;
	public ATOM_Summary atom_summary;
	public ATOM_Title atom_title;
	public ATOM_Updated atom_updated;
}
