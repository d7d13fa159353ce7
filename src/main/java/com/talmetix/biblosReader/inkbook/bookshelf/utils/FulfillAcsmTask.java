/*
 * Fulfils one book's ACSM data through a DRMProcessor in the background and reports each stage as
 * a notification. doInBackground records a status row in the fulfilment content provider, checks
 * for device activations and a network connection, reads the ACSM bytes from a web URL or a local
 * file, and fills in a missing title from the parsed token. It then runs the fulfil, download and
 * notify workflows and polls until the listener reports completion. Stages are published as (book
 * id, status[, reason]) values that onProgressUpdate turns into notifications. The listener
 * callbacks and the polling loop share is_error, is_finished and detail under mutex.
 */
package com.talmetix.biblosReader.inkbook.bookshelf.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Patterns;

import androidx.core.app.NotificationCompat;

import com.talmetix.android.adobe.rmsdk.dpdrm.DRMProcessor;
import com.talmetix.android.adobe.rmsdk.dpdrm.dpdrm;
import com.talmetix.android.adobe.shared.drm.FulfillmentManager;
import com.talmetix.android.adobe.shared.drm.acsm.ACSMParser;
import com.talmetix.android.adobe.shared.drm.acsm.metadata.FulfillmentToken;
import com.talmetix.android.inkbook.bookshelf.shared.BookStoreHelper;
import com.talmetix.android.providers.shared.books.BookStore;
import com.talmetix.android.providers.shared.books.metadata.Book;
import com.talmetix.android.shared.io.ByteStreams;
import com.talmetix.android.shared.io.Files;
import com.talmetix.android.shared.util.SystemUtil;
import com.talmetix.biblosReader.R;
import com.talmetix.biblosReader.adobe.drm.service.ContentProviderHelper;
import com.talmetix.biblosReader.adobe.drm.service.FulfillmentFileObserver;
import com.talmetix.biblosReader.adobe.drm.service.OnDRMProcessorListenerImpl;
import com.talmetix.biblosReader.books.scanner.service.BookScannerWorker;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.EnumSet;

public class FulfillAcsmTask extends AsyncTask<Book, Long, Boolean>{
	private static final String TAG = "FullfileAcsmTask";
	
	/**
	 * Set by the listener callbacks and read by doInBackground; writes go through mutex.
	 */
	private boolean is_error;
	private boolean is_finished;
	private ACSMParser parser = new ACSMParser();
    private final Object mutex = new Object();
	/**
	 * Last error detail from the listener; read when building notifications and cleared to empty
	 * after each one is posted.
	 */
	private String detail = "";
	private ContentResolver mResolver;   
	private NotificationManager mNotifManager;
	private Context context;
	private FulfillCallback mCallback;
	/**
	 * When given at construction it replaces params[0] as the book to fulfil; it is also the book
	 * that onProgressUpdate shows and that onPostExecute passes to mCallback.
	 */
	private Book mCallbackFile;
	
	/**
	 * Without a callback, onPostExecute rescans the Books folder instead of reporting the book.
	 */
	public FulfillAcsmTask(Context context) {
		mResolver = context.getContentResolver();
		mNotifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		this.context = context;
	}
	
	public FulfillAcsmTask(Context context, FulfillCallback callback) {
        this.context = context;
		mResolver = context.getContentResolver();
		mNotifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mCallback = callback;
	}
	
	public FulfillAcsmTask(Context context, FulfillCallback callback, Book callbackFile) {
        this.context = context;
		mResolver = context.getContentResolver();
		mNotifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mCallback = callback;
		mCallbackFile = callbackFile;
	}

    @Override
    protected Boolean doInBackground(Book... params) {
    	// Fulfill the file
		FulfillmentFileObserver observer = new FulfillmentFileObserver(FulfillmentManager.Request.getDefaultDestinationUri());
    	OnDRMProcessorListenerImpl listener = new OnDRMProcessorListenerImpl(context,new OnDRMProcessorListenerImpl.OnDRMProcessorListenerImplListener() {
			
			@Override
			public void onError() {
				synchronized(mutex) {
					is_error = true;
				}
			}
			
			@Override
			public void onError(long id, int reason, int error, String detail) {
				synchronized(mutex) {
					is_error = true;
					FulfillAcsmTask.this.detail = detail;
					publishProgress(id, (long)reason, (long)error);
				}
			}
			
			@Override
			public void onFinished() {
				synchronized(mutex) {
					is_finished = true;
				}
			}
		});
    	DRMProcessor processor = DRMProcessor.createDRMProcessor(listener);
        processor.setOnDRMProcessorListener(listener);
        
        // A book passed to the constructor takes precedence over the execute argument.
        Book file;
        if (mCallbackFile != null)
        	file = mCallbackFile;
        else
        	file = params[0];
        
    	// Each early exit releases the processor before returning false.
    	if (file == null) {
            processor.release();
            return false;
        }
        
        is_error = false;
        is_finished = false;
        
        listener.reset(file.getID());
        
        ContentValues values = new ContentValues(3);
        // Status 2 is the value that getLocalizedMessage renders as the start-of-processing
        // message.
        values.put("status",2);
        // the book's fulfilment row is created on its first run, under the book's id and uri
        if (mResolver.update(FulfillmentManager.ContentProvider.getContentUri(file.getID()), values, null, null) == 0) {
            values.put("_id", file.getID());
            values.put("uri", file.getUri().toString());
            mResolver.insert(FulfillmentManager.ContentProvider.CONTENT_URI, values);
        }
        
        // A two-value update carries no reason, so the message is built with reason 0.
        publishProgress(file.getID(),2L);
        
        // With no activation on the device the result is status 4 with reason 1005, shown as
        // paused while waiting for an account.
        if (processor.getActivations().isEmpty()) {
        	ContentValues params_values = new ContentValues(2);
        	params_values.put("reason",1005);
            params_values.put("status",4);
            ContentProviderHelper.update(mResolver,file.getID(),params_values);
            publishProgress(file.getID(),4L,1005L);
            processor.release();
            return false;
        }
        
        // When offline the result is status 4 with reason 2, shown as paused while waiting for the
        // network.
        if (!SystemUtil.isNetworkConnectionAvailable(context)) {
        	ContentValues params_values = new ContentValues(2);
        	params_values.put("reason",2);
            params_values.put("status",4);
            ContentProviderHelper.update(mResolver,file.getID(),params_values);
            publishProgress(file.getID(),4L,2L);
            processor.release();
            return false;
        }
        
        byte[] byteArray = null;
        
        // A URI that matches the web pattern is downloaded; a non-200 reply is thrown as
        // IOException so it takes the same path as other failures, giving status 16 with reason
        // 1004.
        if (Patterns.WEB_URL.matcher(file.getUri().toString()).matches()) {
			try {
				URL url = new URL(file.getUri().toString());
				HttpURLConnection connection = (HttpURLConnection)url.openConnection();
				try {
					if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream input = connection.getInputStream();
						try {
							byteArray = ByteStreams.toByteArray(input);
						} finally {
							input.close();
						}
					} else {
						throw new IOException("HTTP " + connection.getResponseCode());
					}
				} finally {
					connection.disconnect();
				}
			} catch (Exception e) {				
				e.printStackTrace();
				ContentValues params_values = new ContentValues(2);
	        	params_values.put("reason",1004);
	            params_values.put("status",16);
	            ContentProviderHelper.update(mResolver,file.getID(),params_values);
	            publishProgress(file.getID(),16L,1004L);
	            processor.release();
	            return false;
			}    		
        } else {
        	try {
				// Otherwise the URI path is read as a local file, and a failure gives status 16
				// with reason 1002; both reasons map to the data-error text.
				byteArray = Files.toByteArray(new File(file.getUri().getPath()));
			} catch (Exception e) {				
				e.printStackTrace();
				ContentValues params_values = new ContentValues(2);
				params_values.put("reason",1002);
	            params_values.put("status",16);
	            ContentProviderHelper.update(mResolver,file.getID(),params_values);
	            publishProgress(file.getID(),16L,1002L);
	            processor.release();
	            return false;
			}
        }   
        
        // The ACSM is parsed only to fill an empty title; parse errors, including missing token
        // fields, are printed and fulfilment carries on without a title.
        if (TextUtils.isEmpty(file.getTitle())) {
        	ByteArrayInputStream inputStream = new ByteArrayInputStream(byteArray);
        	
        	try {        		
	        	FulfillmentToken token = parser.parse(inputStream);
	        	if (token != null) {	        			        	
	        		ContentValues params_values = new ContentValues(1);
	        		params_values.put("title", token.resourceItemInfo.metadata.title.value);
	        		ContentProviderHelper.update(mResolver, file.getID(), params_values);	        		
	        	}
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        	
	        try {
	        	inputStream.close();
	        } catch (IOException e) {
				e.printStackTrace();
			}
        }
        
        // Started before the workflows so that files written during the download are observed.
        observer.startWatching();
        
        EnumSet<dpdrm.DRMWorkflow> workflows = EnumSet.of(dpdrm.DRMWorkflow.DW_FULFILL, dpdrm.DRMWorkflow.DW_DOWNLOAD, dpdrm.DRMWorkflow.DW_NOTIFY);    	
    	
    	try {
    		// The workflows are initialized with the raw ACSM bytes before they start.
    		processor.initWorkflows(workflows,byteArray);     		
    		processor.startWorkflows(workflows);       	
    		
    		// Polls once a second; only onFinished ends the loop, while an onError call alone just
    		// sets is_error.
    		while (true) {
    			synchronized(mutex) {
	    			if (is_finished)
	    				break;
    			}
    			Thread.sleep(1000);
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    		synchronized(mutex) {
    			is_error = true;
    		}
    	}
    	observer.stopWatching();
    	
    	// On success the fulfilment row is removed, status 8 is published, and both the book's
    	// store entry and the file at its path are deleted.
    	if (!is_error) {
    		ContentValues params_values = new ContentValues(2);
    		params_values.put("status", 8);
    		ContentProviderHelper.remove(mResolver, file.getID());
    		publishProgress(file.getID(),8L);
    		BookStoreHelper.delete(mResolver,file);
    		new File(file.getPath()).delete();
    	} else {
    		ContentValues params_values = new ContentValues(2);
        	params_values.put("status", 16);
        	ContentProviderHelper.update(mResolver,file.getID(),params_values);    
    	}
    	processor.release();
    	
    	// Both branches return true, after an error too; the outcome lives in the provider status,
    	// and keeping the book in mCallbackFile lets onPostExecute pass it on.
    	if (mCallback != null) {
    		mCallbackFile = file;
    		return true;
    	}
    	
        return true;
    }
    
    @Override
    protected void onProgressUpdate(Long... bookInfo) {
    	super.onProgressUpdate(bookInfo);
    	// Runs on the UI thread; without mCallbackFile the book is looked up in the book store by
    	// the published id.
    	Book sbook = mCallbackFile;
    	if (sbook == null) {
	    	Cursor cursor = mResolver.query(BookStore.Books.CONTENT_URI, null, "_id equalTo ?", new String[]{bookInfo[0].toString()}, null);
	    	
	    	if (cursor != null) {
	    		cursor.moveToFirst();    	
	    		sbook =  new Book(cursor);
	    		cursor.close();
	    	}
    	}
    	
    	// An error detail cancels the book's current notification; for the four listed codes the
    	// book is deleted from the store and no new notification is posted.
    	if (!detail.equals("") && sbook != null) {
    		mNotifManager.cancel(bookInfo[0].intValue());
    		if (detail.startsWith("W_ADEPT_CORE_EXPIRED") || detail.startsWith("E_ADEPT_REQUEST_EXPIRED") || detail.startsWith("W_ADEPT_CORE_LOAN_NOT_ON_RECORD") || detail.startsWith("E_LIC_ALREADY_FULFILLED_BY_ANOTHER_USER")) {
    			mResolver.delete(BookStore.Books.getContentUri(sbook.getID()), null, null);
    		    return;
    		}
    	}
    	
        final String title =  context.getString(R.string.notification_title);
        // This channel id must match the one created below for Android O and later.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "biblos_channel_services")
                .setContentTitle(title);

        // Set status icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            
            // The icon follows the status: 2 running, 4 paused, 8 successful, 16 and anything else
            // info; before Lollipop the launcher icon is used.
            switch (Integer.parseInt(bookInfo[1].toString())) {
            case 2: builder.setSmallIcon(R.drawable.ic_status_runing);
            break;
            case 4: builder.setSmallIcon(R.drawable.ic_status_paused);
            break;
            case 8: builder.setSmallIcon(R.drawable.ic_status_succesful);
            	break;
            case 16: builder.setSmallIcon(R.drawable.ic_notif_info);
            	break;
            default: builder.setSmallIcon(R.drawable.ic_notif_info);
            }
            
        } else {
        	builder.setSmallIcon(R.mipmap.ic_launcher);
        }
        
        String message;
        
        // Two values mean no reason was sent, so 0 falls into the default reason branches.
        if (bookInfo.length == 2)
        	message = getLocalizedMessage(sbook,Integer.parseInt(bookInfo[1].toString()),0);
        else
        	message = getLocalizedMessage(sbook,Integer.parseInt(bookInfo[1].toString()),Integer.parseInt(bookInfo[2].toString())); 
        
        builder.setContentText(message);
        
        NotificationManager notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getString(R.string.channel_name);
            NotificationChannel mChannel = new NotificationChannel("biblos_channel_services", name, NotificationManager.IMPORTANCE_MIN);
            builder.setChannelId("biblos_channel_services");
            builder.setOngoing(false);
            notifManager.createNotificationChannel(mChannel);
        }

        // The book id is the notification id, so each new stage replaces that book's previous
        // notification.
        notifManager.notify(bookInfo[0].intValue(), builder.build());
        detail = "";
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        // With a callback the book is handed over only when mCallbackFile is set; otherwise the
        // Books folder is rescanned with no listener.
        if (mCallback == null)
            BookScannerWorker.Companion.scanFile(new String[]{Environment.getExternalStorageDirectory().getPath() + File.separator + "Books"}, null);
        else
			if (mCallbackFile != null)
				mCallback.onBookFulfilled(mCallbackFile);
    }
    
    /**
     * Builds the text for a status and reason, e.g. status 4 with reason 2 gives the paused text
     * followed by the waiting-for-network text; reason 1003 under status 16 appends the raw
     * detail, and an unlisted status gives null.
     */
    private String getLocalizedMessage(Book file, int status, int reason) {
    	String message;    	
    	
    	switch (status) {
		case 16:
			StringBuilder sb = new StringBuilder();
			sb.append(context.getString(R.string.fulfillment_error));
			switch (reason) {
			case 1002:
			case 1004:
				sb.append(context.getString(R.string.reason_data_error));
				break;
			case 1003:
				sb.append(detail);
				break;
			default:
				sb.append(context.getString(R.string.reason_unknown));
			}
			message = sb.toString();
			break;
		case 8:
			message = context.getString(R.string.fulfillment_successfull);
			break;
		case 4:
			sb = new StringBuilder();
			sb.append(context.getString(R.string.fulfillment_paused));
			switch (reason) {
			case 2:
				sb.append(context.getString(R.string.reason_waitng_for_network));
				break;			
			case 1005:
				sb.append(context.getString(R.string.reason_waitng_for_account));
				break;
			default:
				sb.append(context.getString(R.string.reason_unknown));					
			}
			message = sb.toString();
			break;
		case 2:
			message = context.getString(R.string.fulfillment_start_processing_item);
			break;
		case 1:
			message = context.getString(R.string.fulfillment_item_added);
			break;
		default:
			message = null;
		}    	
    	
    	// Any ? in the text is replaced with the title, or with the URI path when the title is
    	// empty; with no book it is left as is.
    	if (file != null) {
    		if (TextUtils.isEmpty(file.getTitle()))
    			message = message.replace("?", file.getUri().getPath());
    		else
    			message = message.replace("?", file.getTitle());
    	}
    	
    	return message;
    }
}
