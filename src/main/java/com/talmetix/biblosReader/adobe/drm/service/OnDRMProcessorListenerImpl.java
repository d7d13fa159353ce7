/*
 * Receives DRM processor callbacks for one fulfillment row at a time and writes their results into
 * that row through ContentProviderHelper. It then passes errors and completion on to an optional
 * listener. reset must set the row id before a run, since every callback writes to the current id.
 * Progress updates the progress and workflow columns, an error sets status 16, reason 1003 and the
 * details, and completion stores the follow-up bytes with the combined workflow value.
 */
package com.talmetix.biblosReader.adobe.drm.service;

import android.content.ContentValues;
import android.content.Context;

import com.talmetix.android.adobe.rmsdk.dpdrm.DRMProcessor;
import com.talmetix.android.adobe.rmsdk.dpdrm.dpdrm;

import java.util.EnumSet;

public class OnDRMProcessorListenerImpl implements DRMProcessor.OnDRMProcessorListener
{
   public static final String TAG = OnDRMProcessorListenerImpl.class.getSimpleName();

   private Long id;
   private OnDRMProcessorListenerImplListener listener = null;
   private boolean emitError = false;
   private Context context;

   public OnDRMProcessorListenerImpl( Context context, OnDRMProcessorListenerImplListener listener ) {
      super();
      this.context = context;
      this.listener = listener;
   }

   /**
    * Clearing emitError here keeps an error from a previous row from triggering onFinished for the
    * next one.
    */
   public void reset( Long id ){
      this.id = id;
      this.emitError = false;
   }

   @Override
   public void reportWorkflowProgress( dpdrm.DRMWorkflow workflow, String item, double progress ) {
      final ContentValues values = new ContentValues( 2 );
      values.put( "progress", progress );
      values.put( "workflow", workflow.getValue() );
      ContentProviderHelper.update( context.getContentResolver(), id, values );
   }

   @Override
   public void reportWorkflowError( dpdrm.DRMWorkflow workflow, String error ) {
      final ContentValues values = new ContentValues();
      if ( workflow != null ) {
         values.put( "workflow", workflow.getValue() );
      }
      values.put( "status", 16 );
      values.put( "reason", 1003 );
      values.put( "details", error );
      ContentProviderHelper.update( context.getContentResolver(), id, values );
      if ( listener != null ) {
         // The flag is set only when a listener exists, and workflowsDone reads it later to decide
         // on onFinished.
         emitError = true;
         listener.onError( id, 16, 1003, error.split( "http" )[0] );
      }
   }

   @Override
   public void workflowsDone( EnumSet<dpdrm.DRMWorkflow> done, byte[] followUp ) {
      final ContentValues values = new ContentValues( 2 );
      values.put( "follow_up", followUp );
      values.put( "workflow", dpdrm.DRMWorkflow.toInt( done ) );
      ContentProviderHelper.update( context.getContentResolver(), id, values );
      // onFinished fires when the done set contains DW_NOTIFY, or when an error was reported
      // during this run. Otherwise the listener hears nothing from this callback.
      if ( ( listener != null ) && done.contains( dpdrm.DRMWorkflow.DW_NOTIFY ) ) {
         listener.onFinished();
      } else if (( listener != null ) && emitError) {
         listener.onFinished();
      }
   }

   @Override
   public void reportFollowUpURL( dpdrm.DRMWorkflow workflow, String url ) {
   }

   public interface OnDRMProcessorListenerImplListener {

      void onError( long id, int status, int reason, String error );

      void onError();

      void onFinished();

   }

}
