/*
 * Plain holder of one resource's descriptive data: a thumbnail URL plus identifier, format, title,
 * creator, publisher and language values typed by the DC_ classes from the OPDS metadata package.
 * Fields are public and stay null until set.
 */
package com.talmetix.android.adobe.shared.drm.acsm.metadata;

import com.talmetix.android.midiapolis.shared.opds.metadata.dc.DC_Creator;
import com.talmetix.android.midiapolis.shared.opds.metadata.dc.DC_Format;
import com.talmetix.android.midiapolis.shared.opds.metadata.dc.DC_Identyfier;
import com.talmetix.android.midiapolis.shared.opds.metadata.dc.DC_Language;
import com.talmetix.android.midiapolis.shared.opds.metadata.dc.DC_Publisher;
import com.talmetix.android.midiapolis.shared.opds.metadata.dc.DC_Title;

import java.net.URL;

public class Metadata
{
    public URL           thumbnailURL;
    public DC_Identyfier identyfier;
    public DC_Format     format;
    public DC_Title      title;
    public DC_Creator    creator;
    public DC_Publisher  publisher;
    public DC_Language   language;
}
