/*
 * Base for date elements, storing the value as an android.text.format.Time.
 */
package com.talmetix.android.midiapolis.shared.opds.metadata.atom;

import android.text.format.Time;

public class DateConstruct extends ATOM_Base {
	public Time value;
}
