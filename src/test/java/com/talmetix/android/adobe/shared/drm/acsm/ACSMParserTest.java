package com.talmetix.android.adobe.shared.drm.acsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.talmetix.android.adobe.shared.drm.acsm.metadata.DownloadType;
import com.talmetix.android.adobe.shared.drm.acsm.metadata.FulfillmentToken;
import com.talmetix.android.adobe.shared.drm.acsm.metadata.FulfillmentType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ACSMParserTest {

    @Test
    public void readsTheTokenOfAnAcsmFile() throws Exception {
        FulfillmentToken token = new ACSMParser().parse(getClass().getResourceAsStream("book.acsm"));

        assertEquals(FulfillmentType.BUY, token.fulfillmentType);
        assertEquals("order-42", token.transaction);
        assertEquals(3600_000, token.expiration.getTime() - token.purchase.getTime());
        assertEquals("A Sample Book", token.resourceItemInfo.metadata.title.value);
        assertEquals("urn:uuid:00000000-0000-0000-0000-000000000002", token.resourceItemInfo.resource);
        assertEquals("https://store.example.com/media/book.epub", token.resourceItemInfo.src.toString());
        assertEquals(DownloadType.SIMPLE, token.resourceItemInfo.downloadType);
        assertNotNull(token.resourceItemInfo.licenseToken.permissions.display);
        assertEquals(1893456000_000L, token.resourceItemInfo.licenseToken.permissions.print.until.getTime());
        assertNull(token.resourceItemInfo.licenseToken.permissions.excerpt);
    }
}
