/*
 * Groups one PermissionElement each for the display, play, excerpt and print rights.
 */
package com.talmetix.android.adobe.shared.drm.acsm.metadata;

public class Permissions
{
    public PermissionElement display;

    public PermissionElement play;

    public PermissionElement excerpt;

    public PermissionElement print;
}
