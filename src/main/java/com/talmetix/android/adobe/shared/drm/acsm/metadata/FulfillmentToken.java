/*
 * Plain holder for one fulfillment token's parsed fields, all public and unvalidated; the item it
 * covers sits in resourceItemInfo.
 */
package com.talmetix.android.adobe.shared.drm.acsm.metadata;

import java.net.URL;
import java.util.Date;

public class FulfillmentToken
{
    public FulfillmentType fulfillmentType;
    public Date purchase;
    public String transaction;
    public String distributor;
    public Date expiration;
    public URL operatorURL;
    public String hmac;
    public String userId;
    public ResourceItemInfo resourceItemInfo;
}
