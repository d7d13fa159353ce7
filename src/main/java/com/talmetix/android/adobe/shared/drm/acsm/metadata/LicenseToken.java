/*
 * Plain holder pairing a resource string with the permissions granted for it.
 */
package com.talmetix.android.adobe.shared.drm.acsm.metadata;

public class LicenseToken
{
    public String resource;
    public Permissions permissions;
}
