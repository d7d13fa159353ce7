package com.talmetix.android.midiapolis.shared.opds.metadata.dc;

import android.text.format.Time;

/**
 * Holds one date as an android.text.format.Time; it stays null until assigned.
 */
public class DC_Date {

    /**
     * Date = Time
     * the date information
     */
    public Time value;

}
