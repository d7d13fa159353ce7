/*
 * Source holder with ATOM_Feed's metadata fields but no entry list; ATOM_Entry refers to it
 * through atom_source.
 */
package com.talmetix.android.midiapolis.shared.opds.metadata.atom;

import java.util.List;

public class ATOM_Source extends ATOM_Base {
	public List<ATOM_Author> atom_author;
	public List<ATOM_Category> atom_category;
	public List<ATOM_Contributor> atom_contributor;
	public ATOM_Generator atom_generator;
	public ATOM_Icon atom_icon;
	public ATOM_Id atom_id;
	public List<ATOM_Link> atom_link;
	public ATOM_Logo atom_logo;
	public ATOM_Rights atom_rights;
	public ATOM_Subtitle atom_subtitle;
	public ATOM_Title atom_title;
	public ATOM_Updated atom_updated;

}
