package com.talmetix.android.midiapolis.shared.opds.metadata.dc;

import java.util.Date;

/**
 * This uses java.util.Date, while DC_Date uses android.text.format.Time.
 */
public class DC_Issued {

    /**
     * Date = Time
     * When publication information is updated this date changes
     */
    public Date value;

}
