/*
 * Watches one directory for CREATE events and remembers the name of the most recently created
 * entry. getUri joins that name to the watched directory to form a file URI. A later creation
 * overwrites the earlier name.
 */
package com.talmetix.biblosReader.adobe.drm.service;

import android.net.Uri;
import android.os.FileObserver;

import java.io.File;

public class FulfillmentFileObserver extends FileObserver {
   public static final String TAG = FulfillmentFileObserver.class.getSimpleName();
   private String path;
   private String initPath;

   public FulfillmentFileObserver( Uri path ) {
      super( path.getPath(), FileObserver.CREATE );
      this.initPath = path.getPath();
   }

   @Override
   public void onEvent( int event, String path ) {
      if ( event == FileObserver.CREATE )
         this.path = path;
   }

   public String getPath() {
     return path;
   }

   public Uri getUri() {
      return Uri.fromFile( new File( initPath + "/" + path ) );
   }


}
