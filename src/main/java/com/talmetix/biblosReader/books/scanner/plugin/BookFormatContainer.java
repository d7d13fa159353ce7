/*
 * Holds the book scanner plugins that run inside this app, each paired with the MIME types it
 * accepts, and picks one for a file path. Three plugins are built in: one reads PDF and EPUB
 * through the dpdoc Document API, one uses the FBReader format plugins, and one parses ACSM
 * fulfillment files. Each scan returns a Bundle with keys such as title, authors, language,
 * publisher and identifier, or null, and extractThumbnail returns a cover Bitmap or null. get
 * creates one shared instance on first use and fills it from string array resources. pluginForFile
 * maps a file extension to a MIME type and returns the first plugin that lists it.
 */
package com.talmetix.biblosReader.books.scanner.plugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Pair;
import android.webkit.MimeTypeMap;

import com.talmetix.android.adobe.rmsdk.dpdoc.Document;
import com.talmetix.android.adobe.rmsdk.dpdoc.Matrix;
import com.talmetix.android.adobe.rmsdk.dpdoc.MetadataItem;
import com.talmetix.android.adobe.rmsdk.dpdoc.Renderer;
import com.talmetix.android.adobe.rmsdk.dpdoc.dpdoc;
import com.talmetix.android.adobe.shared.drm.acsm.ACSMParser;
import com.talmetix.android.adobe.shared.drm.acsm.metadata.FulfillmentToken;
import com.talmetix.android.adobe.shared.drm.acsm.metadata.Metadata;
import com.talmetix.android.inkbook.bookshelf.shared.BookOpenHelper;
import com.talmetix.android.providers.shared.books.scanner.plugin.IBookScannerPlugin;
import com.talmetix.android.shared.io.Files;
import com.talmetix.android.shared.task.DownloadBitmapTask;
import com.talmetix.biblosReader.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.geometerplus.fbreader.book.Author;
import org.geometerplus.fbreader.book.DbBook;
import org.geometerplus.fbreader.book.UID;
import org.geometerplus.fbreader.formats.FormatPlugin;
import org.geometerplus.fbreader.formats.PluginCollection;
import org.geometerplus.zlibrary2.core.filesystem.ZLFile;
import org.geometerplus.zlibrary2.core.image.ZLFileImageProxy;

/**
 * The container is itself the list of plugin and MIME type pairs, so callers can iterate it like
 * any ArrayList.
 */
public class BookFormatContainer extends ArrayList<Pair<IBookScannerPlugin, List<String>>> {
    public static final String TAG = BookFormatContainer.class.getSimpleName();
    private static BookFormatContainer instance = null;

    /**
     * Lock shared by the dpdoc plugin's scan and extractThumbnail, so only one Document is worked
     * on at a time through this container.
     */
    private final Object mutex = new Object();
      private IBookScannerPlugin scannerAdobePlugin = new IBookScannerPlugin.Stub() {
        @Override
        public Bundle scan(String url) {
            Bundle params = new Bundle();
            // The document is released in the finally block even when a metadata call throws, but
            // the exception still reaches the caller.
            synchronized (mutex) {
                Document document = createDocument(url);
                if (document == null) {
                    return null;
                }
                try {
                // Only the first metadata item is kept for every field except authors, which
                // collects all Creator items.
                List<MetadataItem> items = document.getMetadata(Document.MetaData.Language);
                if (items != null && items.size() > 0) {
                    params.putString("language", items.get(0).getValue());
                }
                items = document.getMetadata(Document.MetaData.Title);
                if (items != null && items.size() > 0) {
                    params.putString("title", items.get(0).getValue().trim());
                }

                items = document.getMetadata(Document.MetaData.Creator);
                if (items != null && items.size() > 0) {
                    final ArrayList<String> authors = new ArrayList<>();
                    for (MetadataItem item : items) {
                        authors.add(item.getValue().trim());
                    }
                    params.putStringArrayList("authors", authors);
                }
                // The page count is stored even when no other metadata was found.
                params.putInt("number_of_pages", document.getPageCount());

                items = document.getMetadata(Document.MetaData.Identifier);
                if (items != null && !items.isEmpty()) {
                    params.putString("identifier", items.get(0).getValue().trim());
                }
                items = document.getMetadata(Document.MetaData.Description);
                if (items != null && !items.isEmpty()) {
                    params.putString("description", items.get(0).getValue().trim());
                }
                items = document.getMetadata(Document.MetaData.Publisher);
                if (items != null && !items.isEmpty()) {
                    params.putString("publisher", items.get(0).getValue().trim());
                }
                items = document.getMetadata(Document.MetaData.Format);
                if (items != null && !items.isEmpty()) {
                    params.putString("format", items.get(0).getValue().trim());
                }
                items = document.getMetadata(Document.MetaData.Type);
                if (items != null && !items.isEmpty()) {
                    params.putString("type", items.get(0).getValue().trim());
                }

                } finally {
                    document.release();
                }
            }

            // An empty Bundle becomes null, the same result as a file that could not be opened.
            return params.isEmpty() ? null : params;
        }

        private Document createDocument(final String url) {
            // The MIME type comes from the extension alone: "pdf" in any case means PDF, and
            // anything else is opened as EPUB.
            final String mime = Files.getFileExtension(url).compareToIgnoreCase("pdf") == 0 ? "application/pdf" : "application/epub+zip";
            Document.setReadiumDocumentEnabled(false);
            Document doc = null;
            // A NullPointerException while creating the Document or setting its URL is logged and
            // gives null; other exceptions reach the caller.
            try {
                doc = new Document(mime, null);
                doc.setURL(url);
            }catch (NullPointerException e){
                e.printStackTrace();
                if (doc != null) {
                    doc.release();
                    doc = null;
                }
            }
            return doc;
        }

        @Override
        public Bitmap extractThumbnail(String url) {
            synchronized (mutex) {
                Document mDocument = createDocument(url);

                if(mDocument == null)
                    return null;

                Renderer renderer = null;
                try {
                    renderer = mDocument.createRenderer(null);
                }catch (NullPointerException e){
                    e.printStackTrace();
                }
                // Without a renderer there is no thumbnail, so the document is released before
                // returning null.
                if (renderer == null) {
                    mDocument.release();
                    return null;
                }

                renderer.setPagingMode(dpdoc.PagingMode.PM_HARD_PAGES);
                int width, height;
                RectF natrualSize = renderer.getNaturalSize();
                // The bitmap is half the natural page size; the divisions below are done in float
                // because right and bottom are float. For a 600 by 800 page, width is 300 and
                // height 400, and both ratios are 0.5, so factor is 0.5. The viewport is then 300
                // / 0.5 = 600 by 400 / 0.5 = 800, and the 0.5 scale matrix draws the full page
                // into the 300 by 400 bitmap.
                width = Math.round(natrualSize.right / 2);
                height = Math.round(natrualSize.bottom / 2);

                final double factor = Math.max((double) (width / natrualSize.right), (double) (height / natrualSize.bottom));
                final Matrix matrix = new Matrix();
                matrix.setScale(factor);
                renderer.setEnvironmentMatrix(matrix);
                long rendererWidth = Math.round(width / factor);
                long rendererHeight = Math.round(height / factor);
                renderer.setViewport(rendererWidth, rendererHeight, true);

                final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                renderer.paint(0, 0, bitmap.getWidth(), bitmap.getHeight(), bitmap);
                mDocument.release();
                return bitmap;
            }
        }
    };
    /**
     * Scanner for the formats the FBReader format plugins handle; unlike the dpdoc scanner, it
     * takes no lock.
     */
    private IBookScannerPlugin scannerNativePlugin = new IBookScannerPlugin.Stub() {
        @Override
        public Bundle scan(String path) {
            // Returns null when no format plugin handles the file or when reading the book throws.
            ZLFile file = ZLFile.createFileByPath(path);
            FormatPlugin plugin = PluginCollection.Instance().getPlugin(file);
            DbBook book;
            if (plugin != null) {
                try {
                    book = new DbBook(file, plugin);

                    Bundle params = new Bundle();
                    params.putString("title", book.getTitle());
                    params.putString("type", book.getType());
                    params.putString("language", book.getLanguage());
                    ArrayList<String> authors = new ArrayList<>();
                    // The authors list is always put, possibly empty. The first UID, if there is
                    // one, becomes "Type:Id", for example Type ISBN and Id 123 give "ISBN:123".
                    for(Author author: book.authors()){
                        authors.add(author.DisplayName);
                    }
                    params.putStringArrayList("authors", authors);
                    if(!book.uids().isEmpty()){
                        UID uid = book.uids().get(0);
                        params.putString("identifier", uid.Type+":"+uid.Id);
                    }
                    return params;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public Bitmap extractThumbnail(String path) {
            ZLFile file = ZLFile.createFileByPath(path);
            FormatPlugin plugin = PluginCollection.Instance().getPlugin(file);
            Bitmap bitmap = null;
            if (plugin != null) {
                try {
                    // The cover is cast to a file image proxy, synchronized if needed, and decoded
                    // only when synchronization succeeded. Any exception, including a failed cast,
                    // is logged, and the bitmap is returned, which is null unless decoding had
                    // already finished.
                    ZLFileImageProxy cover = (ZLFileImageProxy) plugin.readCover(file);
                    if(!cover.isSynchronized()){
                        cover.synchronize();
                    }
                    if(cover.isSynchronized()){
                        InputStream stream = cover.getRealImage().inputStream();
                        if(stream != null) {
                            bitmap = BitmapFactory.decodeStream(stream);
                            stream.close();
                        }
                    }
                    return bitmap;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return bitmap;
        }
    };
    private IBookScannerPlugin scannerACSMPlugin = new IBookScannerPlugin.Stub() {
        @Override
        public Bundle scan(String url) {
            // Reads the ACSM file as a fulfillment token and copies its metadata; the input stream
            // is closed in the finally block in every case.
            FulfillmentToken token = null;
            FileInputStream in = null;
            try {
                ACSMParser parser = new ACSMParser();
                in = new FileInputStream(new File(url));
                token = parser.parse(in);

                if (token != null) {
                    Bundle params = new Bundle();
                    Metadata metadata = token.resourceItemInfo.metadata;
                    params.putString("title", metadata.title.value);

                    ArrayList<String> authors = new ArrayList<>();
                    // An ACSM token always yields exactly one author, its creator value.
                    authors.add(metadata.creator.value);
                    params.putStringArrayList("authors", authors);

                    params.putString("language", metadata.language.value);
                    params.putString("publisher", metadata.publisher.value);
                    params.putString("format", metadata.format.value);
                    // The identifier has its own try so that a missing one does not discard the
                    // fields already put.
                    try {
                        params.putString("identifier", metadata.identyfier.value);
                    } catch (Exception e) {
                        // the identifier is optional
                    }

                    return params;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        @Override
        public Bitmap extractThumbnail(String url) {
            FulfillmentToken token = null;
            InputStream in = null;
            try {
                ACSMParser parser = new ACSMParser();
                in = new FileInputStream(new File(url));
                token = parser.parse(in);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            // Parsing only locates the thumbnail URL, and the stream is already closed by this
            // point. The DownloadBitmapTask is called directly on the calling thread, and any
            // failure gives null.
            if (token != null && token.resourceItemInfo.metadata.thumbnailURL != null) {
                DownloadBitmapTask task = new DownloadBitmapTask(token.resourceItemInfo.metadata.thumbnailURL);
                Bitmap bitmap = null;
                try {
                    bitmap = task.call();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return bitmap;
            }
            return null;
        }
    };

    /**
     * Created once, using the application context so no Activity is held; later calls ignore their
     * context argument.
     */
    public static BookFormatContainer get(final Context context){
        if(instance == null){
            instance = new BookFormatContainer();
            instance.loadServices(context.getApplicationContext());
        }
        return instance;
    }

    private void loadServices(final Context context) {
        // Order matters because pluginForFile returns the first pair whose list holds the MIME
        // type. For a type listed in more than one array, the dpdoc plugin wins over the native
        // plugin, and the native plugin wins over the ACSM plugin.
        add(new Pair<>(scannerAdobePlugin, com.talmetix.android.shared.util.Arrays.asList(context.getResources().getStringArray(R.array.BookScannerPlugin_mimeType_adobe))));
        add(new Pair<>(scannerNativePlugin, com.talmetix.android.shared.util.Arrays.asList(context.getResources().getStringArray(R.array.BookScannerPlugin_mimeType_native))));
        add(new Pair<>(scannerACSMPlugin, com.talmetix.android.shared.util.Arrays.asList(context.getResources().getStringArray(R.array.BookScannerPlugin_mimeType_acsm))));
    }

    public IBookScannerPlugin pluginForFile(String file) {
        final MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        final String ext = Files.getFileExtension(file);
        // The platform MimeTypeMap is tried first, and BookOpenHelper covers extensions it does
        // not know.
        String mimeType = mimeTypeMap.getMimeTypeFromExtension(ext);
        if (mimeType == null) {
            mimeType = BookOpenHelper.getMimeTypeFromExtension(ext);
        }
        for (Pair<IBookScannerPlugin, List<String>> pair : this) {
            for (String type : pair.second) {
                // An unresolved MIME type never matches, since equals with null is false, so the
                // method returns null.
                if (type.equals(mimeType)) {
                    return pair.first;
                }
            }
        }
        return null;
    }

}
