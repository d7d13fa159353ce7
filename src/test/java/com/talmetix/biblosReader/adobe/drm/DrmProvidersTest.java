package com.talmetix.biblosReader.adobe.drm;

import static com.talmetix.biblosReader.TestBooks.column;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;

import com.talmetix.android.adobe.shared.drm.FulfillmentManager;
import com.talmetix.android.adobe.shared.library.ContentRecordStore;
import com.talmetix.biblosReader.Host;
import com.talmetix.biblosReader.adobe.drm.service.ContentProviderHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The DRM bookkeeping tables as their callers use them: fulfilment rows and content records. */
@RunWith(RobolectricTestRunner.class)
public class DrmProvidersTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    @Test
    public void fulfilmentRowsAreAddedFoundByUriUpdatedAndRemoved() throws Exception {
        Host.startProviders();
        FulfillmentManager manager = FulfillmentManager.get(app);
        long loan = manager.enqueue(new FulfillmentManager.Request(Uri.parse("file:///sdcard/Books/loan.acsm")).setTitle("Loan"));
        long gift = manager.enqueue(new FulfillmentManager.Request(Uri.parse("file:///sdcard/Books/gift.acsm")));
        assertEquals(asList("Loan"), column(manager.query(new FulfillmentManager.Query().setFilterByUri(Uri.parse("file:///sdcard/Books/loan.acsm"))), "title"));

        ContentValues done = new ContentValues();
        done.put("status", FulfillmentManager.STATUS_SUCCESSFUL);
        ContentProviderHelper.update(resolver, gift, done);
        assertEquals(1, ContentProviderHelper.queryForProcessing(resolver).size());
        assertEquals(asList("Loan"), column(resolver.query(FulfillmentManager.ContentProvider.getContentUri(loan), null, null, null, null), "title"));

        ContentProviderHelper.remove(resolver, loan);
        assertEquals(asList(String.valueOf(gift)), column(manager.query(new FulfillmentManager.Query()), "_id"));
        resolver.delete(FulfillmentManager.ContentProvider.CONTENT_URI, null, null);
        assertEquals(0, manager.query(new FulfillmentManager.Query()).getCount());
    }

    @Test
    public void contentRecordsAreAddedFoundUpdatedAndCleared() throws Exception {
        Host.startProviders();
        ContentValues record = new ContentValues();
        record.put("userId", "urn:uuid:user");
        record.put("resourceId", "order-42");
        Uri first = resolver.insert(ContentRecordStore.ContentRecord.CONTENT_URI, record);
        record.put("resourceId", "order-43");
        resolver.insert(ContentRecordStore.ContentRecord.CONTENT_URI, record);
        assertEquals(asList("order-42"), column(resolver.query(first, null, null, null, null), "resourceId"));

        record.put("userId", "urn:uuid:other");
        assertEquals(1, resolver.update(ContentRecordStore.ContentRecord.CONTENT_URI, record, "resourceId=?", new String[]{"order-43"}));
        assertEquals(asList("urn:uuid:user", "urn:uuid:other"), column(resolver.query(ContentRecordStore.ContentRecord.CONTENT_URI, null, null, null, null), "userId"));
        assertEquals(1, resolver.delete(ContentRecordStore.ContentRecord.getContentUri(ContentUris.parseId(first)), null, null));
        resolver.delete(ContentRecordStore.ContentRecord.CONTENT_URI, null, null);
        assertTrue(column(resolver.query(ContentRecordStore.ContentRecord.CONTENT_URI, null, null, null, null), "userId").isEmpty());
    }
}
