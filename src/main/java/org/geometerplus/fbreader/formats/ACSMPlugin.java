/*
 * Format plugin for ACSM fulfillment-token files. The token is parsed with ACSMParser to fill in
 * the book's author, language and title. The token is also used to swap the default cover for a
 * thumbnail downloaded from the URL it carries. Every failure is printed and swallowed, so the
 * book keeps whatever metadata it already had and the default cover stays.
 */
package org.geometerplus.fbreader.formats;

import android.graphics.Bitmap;

import com.talmetix.android.adobe.shared.drm.acsm.ACSMParser;
import com.talmetix.android.adobe.shared.drm.acsm.metadata.FulfillmentToken;
import com.talmetix.android.shared.task.DownloadBitmapTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;

import org.geometerplus.fbreader.book.AbstractBook;
import org.geometerplus.zlibrary2.core.filesystem.ZLFile;
import org.geometerplus.zlibrary2.core.image.ZLImage;
import org.geometerplus.zlibrary2.core.image.ZLImageProxy;
import org.geometerplus.zlibrary2.ui.android.image.ZLBitmapImage;

public class ACSMPlugin extends ExternalFormatPlugin {
	public static final String TAG = ACSMPlugin.class.getSimpleName();

	public ACSMPlugin() {
        this("acsm");
	}
	protected ACSMPlugin(String key) {
		super(key);
	}

	@Override
	public void readMetainfo(AbstractBook book) throws BookReadingException {
		// If a metadata field is missing, the exception is caught after any earlier setters have
		// run, so the author may be added even though the title is never set.
		try {
			File inputFile = new File(book.getPath());
			ACSMParser parser = new ACSMParser();
			FileInputStream fis = new FileInputStream(inputFile);
			FulfillmentToken token;
			try {
				token = parser.parse(fis);
			} finally {
				fis.close();
			}
			if (token != null) {
				book.addAuthor(token.resourceItemInfo.metadata.creator.value);
				book.setLanguage(token.resourceItemInfo.metadata.language.value);
				book.setTitle(token.resourceItemInfo.metadata.title.value);
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public String packageName() {
		return "com.talmetix.android.inkbook.reader";
	}

	@Override
	public PluginImage readCover(ZLFile file) {
		// The parent's cover is the fallback that the downloaded thumbnail replaces.
		final PluginImage image = super.readCover(file);

		InputStream fis = null;
		FulfillmentToken token = null;
		try {
			ACSMParser parser = new ACSMParser();
			fis = file.getInputStream();
			token = parser.parse(fis);
			fis.close();
		} catch (Exception e) {
			e.printStackTrace();
			// If getInputStream itself threw, fis is still null; the resulting
			// NullPointerException from close is caught by the inner handler.
			try {
				fis.close();
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		if (token != null) {
			URL url = token.resourceItemInfo.metadata.thumbnailURL;
			if (url != null) {
				DownloadBitmapTask downloadBitmapTask = new DownloadBitmapTask(url);
				Bitmap b = null;
				try {
					// call() runs the download synchronously on the calling thread, so readCover
					// blocks until the thumbnail arrives or fails.
					b = downloadBitmapTask.call();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A failed download leaves b null, and the default cover is kept.
				if (b != null) {
					image.setRealImage(new ZLBitmapImage(b));
				}
			}
		}

		return image;
	}

	class NetworkImageProxy extends ZLImageProxy {
		private FulfillmentToken fulfillmentToken;

		NetworkImageProxy(FulfillmentToken fulfillmentToken) {
			this.fulfillmentToken = fulfillmentToken;
		}

		@Override
		public String getId() {
			return null;
		}

		@Override
		public String getURI() {
			return null;
		}

		@Override
		public SourceType sourceType() {
			return null;
		}

		@Override
		public ZLImage getRealImage() {
			return null;
		}
	}
}
