/*
 * Exposes the fulfillment table as a content provider under one authority. "files" addresses the
 * whole table and "files/#" addresses a single row. Every call first matches the URI. Table URIs
 * pass the caller's selection straight to the database, while row URIs turn the trailing number
 * into an id that the open helper filters on. Inserts notify observers of the new row's URI, and
 * deletes or updates that change at least one row notify observers of the request URI. The single
 * helper is created in onCreate and used by every call.
 */
package com.talmetix.biblosReader.adobe.drm.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.talmetix.biblosReader.adobe.drm.content.FulfillmentItemOpenHelper;

public class FulfillmentProvider extends ContentProvider {
    public static final String TAG = FulfillmentProvider.class.getSimpleName();
    private static final int FILES = 1;
   private static final int FILE_ID = 2;
   private static final UriMatcher uriMatcher = new UriMatcher( UriMatcher.NO_MATCH );
   static {
      // Tell the directory provider that we're looking to match URIs from our
      // unique authority string
      uriMatcher.addURI( "com.talmetix.android.adobe.drm.content.fulfillment", "files", FILES );
      uriMatcher.addURI( "com.talmetix.android.adobe.drm.content.fulfillment", "files/#", FILE_ID );
   }

   private FulfillmentItemOpenHelper fulfillmentItemOpenHelper;

   private Long getId( Uri uri ) {
      if ( uriMatcher.match( uri ) == FILE_ID )
         return Long.parseLong( uri.getPathSegments().get( 1 ) );
      return null;
   }

   @Override
   public boolean onCreate() {
	   fulfillmentItemOpenHelper = new FulfillmentItemOpenHelper( getContext() );
      return true;
   }

   @Override
   public Cursor query( Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder ) {
      // The table and single-row URIs can be queried. Every other URI returns null.
      if ( uriMatcher.match( uri ) == UriMatcher.NO_MATCH )
         return null;
      // For a row URI the caller's selection is still applied on top of the id filter.
      return fulfillmentItemOpenHelper.query( getId( uri ), projection, selection, selectionArgs, sortOrder );
   }

   @Override
   public String getType( Uri uri ) {
      switch ( uriMatcher.match( uri ) ) {
      case FILES:
         return "vnd.android.cursor.dir/files";
      case FILE_ID:
         return "vnd.android.cursor.item/file";
      default:
         return null;
      }
   }

   @Override
   public Uri insert( Uri uri, ContentValues initialValues ) {
      // Only the table URI accepts inserts. A row URI or a foreign URI throws.
      if ( uriMatcher.match( uri ) != FILES )
         throw new UnsupportedOperationException();

         long rowId = fulfillmentItemOpenHelper.insert( initialValues );
      // The row id returned by the helper is appended to the table URI, so id 7 gives …/files/7.
      Uri uriWithAppendedId = ContentUris.withAppendedId( uri, rowId );
      if ( getContext() != null )
    	  getContext().getContentResolver().notifyChange( uriWithAppendedId, null );
      return uriWithAppendedId;
   }

   @Override
   public int delete( Uri uri, String selection, String[] selectionArgs ) {
      int updatedRows = 0;
      switch ( uriMatcher.match( uri ) ) {
      case FILES:
    	  updatedRows = fulfillmentItemOpenHelper.getWritableDatabase().delete( FulfillmentItemOpenHelper.TABLE_NAME, selection, selectionArgs );
    	  break;
         // The row branch ignores selection and selectionArgs and deletes by id alone.
         case FILE_ID:
        	 updatedRows = fulfillmentItemOpenHelper.delete( getId( uri ) );
           break;
      default:
         throw new UnsupportedOperationException();
      }

      // Observers are notified of the request URI only when rows were actually removed, so a
      // delete that matches nothing stays silent.
      if ( updatedRows > 0 ) {
    	  getContext().getContentResolver().notifyChange( uri, null );
      }
      return updatedRows;
   }

   @Override
   public int update( Uri uri, ContentValues values, String selection, String[] selectionArgs ) {
      int updatedRows = 0;
      switch ( uriMatcher.match( uri ) ) {
      case FILES:
    	  updatedRows = fulfillmentItemOpenHelper.getWritableDatabase().update( FulfillmentItemOpenHelper.TABLE_NAME, values, selection, selectionArgs );
         break;
      // As with delete, a row URI ignores the caller's selection and updates only by id.
      case FILE_ID:
    	  updatedRows = fulfillmentItemOpenHelper.update( getId( uri ), values );
        break;
      default:
         throw new UnsupportedOperationException();
      }

      if ( updatedRows > 0 ){
    	  getContext().getContentResolver().notifyChange( uri, null );
      }
      return updatedRows;
   }
}
