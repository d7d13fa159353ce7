/*
 * One permission's limits: an end date and a duration, each nullable.
 */
package com.talmetix.android.adobe.shared.drm.acsm.metadata;

import java.util.Date;

public class PermissionElement
{
    public Date  until;
    public Long  duration;
}
