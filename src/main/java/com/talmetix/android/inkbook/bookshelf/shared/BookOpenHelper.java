/*
 * Opens a book in whatever activity handles it: a file or content URI goes out as an ACTION_VIEW
 * intent, and a Book record is either opened through its BookStore content URI or, for an acsm
 * file, checked against its FulfillmentManager record. For file URIs the MIME type comes from
 * getFileExtension and then getMimeTypeFromExtension, and failures to start an activity are
 * printed, not thrown.
 */
package com.talmetix.android.inkbook.bookshelf.shared;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.talmetix.android.adobe.shared.drm.FulfillmentManager;
import com.talmetix.android.adobe.shared.drm.metadata.FulfillmentItem;
import com.talmetix.android.providers.shared.books.BookStore;
import com.talmetix.android.providers.shared.books.metadata.Book;
import com.talmetix.android.shared.base.Preconditions;
import com.talmetix.android.shared.io.Files;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class BookOpenHelper
{
    private Context context;

    public BookOpenHelper(Context context)
    {
        this.context = context;
    }

    /**
     * File URIs get an explicit type from their extension, content URIs only their data so the
     * resolver supplies the type, and any other scheme sends an intent with no data. The scheme
     * must not be null, since equals is called on it.
     */
    public void open(Uri uri)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (uri.getScheme().equals(ContentResolver.SCHEME_FILE))
        {
            intent.setDataAndType(uri, getMimeTypeFromExtension(getFileExtension(context, uri)));
        }
        else if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT))
        {
            intent.setData(uri);
        }
        // NEW_TASK is needed because the stored context may not be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // An ActivityNotFoundException, when nothing handles the data, ends here, printed and
        // ignored.
        try
        {
            context.startActivity(intent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void open(String path)
    {
        open(Uri.fromFile(new File(path)));
    }

    /**
     * A book whose path does not end in "acsm" (any case) opens by its BookStore row URI; an acsm
     * book is not opened, but its fulfillment state is looked up by the book's uri.
     */
    public void open(Book book)
    {
        String ext = Files.getFileExtension(book.getPath());
        if (!ext.equalsIgnoreCase("acsm"))
        {
            open(BookStore.Books.getContentUri(book.getID()));
        }
        else
        {
            FulfillmentManager fm = FulfillmentManager.get(context);
            FulfillmentManager.Query query = new FulfillmentManager.Query();
            query.setFilterByUri(book.getUri());
            Cursor cursor = fm.query(query);
            if (cursor != null)
            {
                try
                {
                // Only the first matching fulfillment row is read; with none, nothing is shown.
                if (cursor.moveToNext())
                {
                    FulfillmentItem item = FulfillmentItem.formCursor(cursor);
                    // Paused while waiting for account data: send the user to the startup wizard
                    if ((item.getStatus() == FulfillmentManager.STATUS_PAUSED
                            && item.getReason() == FulfillmentManager.PAUSED_WAITING_FOR_ACCOUNT))
                    {
                        String pack = "com.talmetix.startupwizard";
                        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pack);
                        intent.putExtra("path", 5);

                        try
                        {
                            context.startActivity(intent);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        // Any other state is shown as its localized status text in a long toast.
                        Toast.makeText(context, item.getLocalizedMessage(context), Toast.LENGTH_LONG).show();
                    }
                }

                }
                finally
                {
                    // Closed in finally so the cursor is released even when reading the item or
                    // starting the activity throws.
                    cursor.close();
                }
            }
        }
    }

    /**
     * The local table is checked first and the platform MimeTypeMap only for extensions it lacks,
     * so "fb2" yields application/x-fictionbook+xml; unknown to both gives null. Its keys are
     * lower-case and matched exactly, and the map is rebuilt on each call.
     */
    public static String getMimeTypeFromExtension(String ext)
    {
        Preconditions.checkNotNull(ext);

        Map<String, String> mimeMap = new HashMap<String, String>();
        mimeMap.put("epub", "application/epub+zip");
        mimeMap.put("pdf", "application/pdf");
        mimeMap.put("txt", "text/plain");
        mimeMap.put("html", "text/html");
        mimeMap.put("htm", "text/html");
        mimeMap.put("rtf", "application/rtf");
        mimeMap.put("doc", "application/msword");
        mimeMap.put("mobi", "application/x-mobipocket-ebook");
        mimeMap.put("fb2", "application/x-fictionbook+xml");
        // Two-part key matching the "fb2.zip" that getFileExtension returns for such files.
        mimeMap.put("fb2.zip", "application/x-fictionbook+xml");
        mimeMap.put("opf", "application/oebps-package+xml");
        mimeMap.put("acsm", "application/vnd.adobe.adept+xml");

        String result = mimeMap.get(ext);
        if (TextUtils.isEmpty(result))
        {
            result = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        }

        return result;
    }

    private static String getFileExtension(final Context context, final Uri uri)
    {
        Preconditions.checkNotNull(uri);

        String ext = null;

        if (uri.toString().toLowerCase().endsWith(".fb2.zip"))
        {
            ext = "fb2.zip";
        }
        else
        {
            if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT))
            {
                ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri));
            }
            else
            {
                // uri.getPath drops any query or fragment, and Uri.fromFile turns the path back
                // into a file URL for getFileExtensionFromUrl.
                ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(uri.getPath())).toString());
            }

            if (TextUtils.isEmpty(ext))
            {
                ext = Files.getFileExtension(uri.toString());
            }

        }

        if (TextUtils.isEmpty(ext))
        {
            ext = "txt";
        }

        return ext;
    }
}
