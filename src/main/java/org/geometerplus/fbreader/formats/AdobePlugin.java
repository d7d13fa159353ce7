/*
 * Base class for formats opened through the Adobe document SDK. Metadata reading does nothing, and
 * no cover is provided. The inner listener turns SDK callbacks into one loading state passed
 * through a one-slot blocking queue. reportLoadingState passes the SDK's state on, while errors,
 * password requests and license requests put LS_ERROR. getLoadingState blocks until the first of
 * these arrives.
 */
package org.geometerplus.fbreader.formats;

import android.util.Log;

import com.talmetix.android.adobe.rmsdk.dp.ErrorList;
import com.talmetix.android.adobe.rmsdk.dpdoc.Document;
import com.talmetix.android.adobe.rmsdk.dpdoc.dpdoc;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.geometerplus.fbreader.book.AbstractBook;
import org.geometerplus.zlibrary2.core.filesystem.ZLFile;

abstract class AdobePlugin extends ExternalFormatPlugin {
	public static final String TAG = PDFPlugin.class.getSimpleName();
	private static final Object mutex = new Object();

	protected AdobePlugin(String key) {
		super(key);
	}

	@Override
	public synchronized void readMetainfo(AbstractBook book) {
	}

	class OnDocumentListenerWrapper implements Document.OnDocumentListener {
		final String TAG = OnDocumentListenerWrapper.class.getSimpleName();
		private Document document = null;
		/**
		 * With capacity one and the isEmpty checks before each put, only the first reported state
		 * is kept until a consumer takes it; later reports are dropped rather than queued.
		 */
		private BlockingQueue<dpdoc.LoadingState> loadingStateBlockingQueue = new ArrayBlockingQueue<dpdoc.LoadingState>(1);

		public OnDocumentListenerWrapper() {
		}

		/**
		 * Must be called before reportErrorListChange, which reads the document's error list.
		 */
		public void setDocument(Document document) {
			this.document = document;
		}

		public dpdoc.LoadingState getLoadingState() {
			try {
				// Blocks the caller until some callback has reported a state; if the wait is
				// interrupted, LS_ERROR is returned instead.
				return loadingStateBlockingQueue.take();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			return dpdoc.LoadingState.LS_ERROR;
		}


		@Override
		public void reportLoadingState(dpdoc.LoadingState loadingState) {
			try {
				if (loadingStateBlockingQueue.isEmpty()) {
					loadingStateBlockingQueue.put(loadingState);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void reportDocumentError(String error) {
			try {
				if (loadingStateBlockingQueue.isEmpty()) {
					loadingStateBlockingQueue.put(dpdoc.LoadingState.LS_ERROR);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void requestDocumentPassword() {
			try {
				if (loadingStateBlockingQueue.isEmpty()) {
					loadingStateBlockingQueue.put(dpdoc.LoadingState.LS_ERROR);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void requestLicense(String s, String s1) {
			try {
				if (loadingStateBlockingQueue.isEmpty()) {
					loadingStateBlockingQueue.put(dpdoc.LoadingState.LS_ERROR);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void reportErrorListChange() {
			// Each error is only logged; whatever the list holds, the outcome offered to the
			// waiting consumer is LS_ERROR.
			ErrorList errorList = document.getErrorList();

			if (errorList != null) {
				for (String e : errorList) {
					Log.i(TAG, "error " + e);

				}
			}

			try {
				if (loadingStateBlockingQueue.isEmpty()) {
					loadingStateBlockingQueue.put(dpdoc.LoadingState.LS_ERROR);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		@Override
		public boolean canContinueProcessing(dpdoc.ProcessingKind processingKind) {
			// Always true, so this listener never asks the SDK to stop processing.
			return true;
		}
	}

	@Override
	public PluginImage readCover(ZLFile file) {
		return null;
	}
	@Override
	public String packageName() {
		return "com.talmetix.android.inkbook.reader";
	}
}
