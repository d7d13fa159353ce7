/*
 * Gives static shortcuts that send fulfillment row changes through a ContentResolver to the URIs
 * FulfillmentManager supplies. update and remove target the URI built from a row id.
 * queryForProcessing reads the rows whose status is one of three values and converts each cursor
 * row into a FulfillmentItem.
 */
package com.talmetix.biblosReader.adobe.drm.service;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.talmetix.android.adobe.shared.drm.FulfillmentManager;
import com.talmetix.android.adobe.shared.drm.metadata.FulfillmentItem;

import java.util.ArrayList;
import java.util.List;

public class ContentProviderHelper {

   public static void update( ContentResolver contentResolver, Long id, ContentValues values ) {
      contentResolver.update( FulfillmentManager.ContentProvider.getContentUri( id ), values, null, null );
   }

   public static void remove( ContentResolver contentResolver, Long id ) {
      contentResolver.delete( FulfillmentManager.ContentProvider.getContentUri( id ), null, null );
   }

   public static List<FulfillmentItem> queryForProcessing( ContentResolver contentResolver ) {
      List<FulfillmentItem> items = new ArrayList<FulfillmentItem>();
      // The three placeholders are bound to the status values 1, 4 and 2, and their order inside
      // IN does not affect which rows match. No sort order is given.
      final Cursor fulfillment = contentResolver.query( FulfillmentManager.ContentProvider.CONTENT_URI, null,
         "status IN (?,?,?)", new String[] {
            String.valueOf( 1 ),
            String.valueOf( 4 ),
            String.valueOf( 2 )
         },
         null );
      // ContentResolver.query can return null, for example when the provider rejects the URI, and
      // in that case an empty list is returned.
      if ( fulfillment != null ) {
         while ( fulfillment.moveToNext() ) {
            items.add( FulfillmentItem.formCursor( fulfillment ) );
         }
         fulfillment.close();
      }
      return items;
   }
}
