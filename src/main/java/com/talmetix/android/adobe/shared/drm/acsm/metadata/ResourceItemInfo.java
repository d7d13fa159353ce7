/*
 * One resource item: index, source URL, download type, resource string, metadata and license
 * token.
 */
package com.talmetix.android.adobe.shared.drm.acsm.metadata;

import java.net.URL;

public class ResourceItemInfo
{
    public int          resourceItem;
    public URL          src;
    public DownloadType downloadType;
    public String       resource;
    public Metadata     metadata;
    public LicenseToken licenseToken;
}
