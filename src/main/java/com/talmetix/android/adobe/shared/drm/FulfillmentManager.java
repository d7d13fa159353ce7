package com.talmetix.android.adobe.shared.drm;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The FulfillmentManager is used to enqueue fulfillment requests, query them
 * and remove them. Requests are stored through the fulfillment
 * {@link ContentProvider}.
 */
public class FulfillmentManager {

    /**
     * An identifier for a particular fulfillment request.
     */
    public final static String COLUMN_ID = "_id";

    /**
     * Title from Request.setTitle, stored as given and possibly null.
     */
    public final static String COLUMN_TITLE = "title";

    /**
     * The client-supplied fulfillment URL.
     */
    public final static String COLUMN_URI = "uri";

    /**
     * The destination URI of the fulfilled file.
     */
    public final static String COLUMN_LOCAL_URI = "local_uri";


    /**
     * The book provider URI of the fulfilled file.
     */
    public final static String COLUMN_BOOKPROVIDER_URI = "bookprovider_uri";

    /**
     * Current status of the fulfillment request.
     */
    public final static String COLUMN_STATUS = "status";

    /**
     * Progress of the fulfillment request.
     */
    public final static String COLUMN_PROGRESS = "progress";

    /**
     * Name of the local file on disk.
     */
    public final static String COLUMN_LOCAL_FILENAME = "local_filename";

    /**
     * Details about the fulfillment request.
     */
    public final static String COLUMN_DETAILS = "details";

    /**
     * Reason for the current status of the fulfillment request.
     */
    public final static String COLUMN_REASON = "reason";

    public final static String COLUMN_FOLLOW_UP = "follow_up";

    public final static String COLUMN_WORKFLOW = "workflow";

    /**
     * Intent action to add request
     */
    public static final String ACTION_ADD_FULFILLMENT_REQUEST = "com.talmetix.android.intent.action.ADD_FULFILLMENT_REQUEST";

    public static final String ACTION_FULFILLMENT_COMPLETE = "com.talmetix.android.intent.action.FULFILLMENT_COMPLETE";

    public static final String EXTRA_FULFILLMENT_ID = "extra_fulfillment_id";

    /**
     * bit flag: used to make status queries
     */
    public final static int STATUS_PENDING = 1 << 0;

    /**
     * bit flag: used to make status queries
     */
    public final static int STATUS_RUNNING = 1 << 1;

    /**
     * bit flag: used to make status queries
     */
    public final static int STATUS_PAUSED = 1 << 2;

    /**
     * bit flag: used to make status queries
     */
    public final static int STATUS_SUCCESSFUL = 1 << 3;

    /**
     * bit flag: used to make status queries
     */
    public final static int STATUS_FAILED = 1 << 4;

    /**
     * The fulfillment has failed due to some other unknown exception.
     */
    public final static int ERROR_UNKNOWN = 1000;

    /**
     * The fulfillment has failed because there wasn't sufficient space.
     */
    public final static int ERROR_INSUFFICIENT_SPACE = 1001;

    /**
     * The fulfillment has failed due to a data handling error.
     */
    public final static int ERROR_DATA_ERROR = 1002;

    /**
     * The fulfillment has failed due to an error in going through processing
     * workflow.
     */
    public final static int ERROR_WORKFLOW = 1003;

    /**
     * The fulfillment has failed due to a HTTP data error.
     */
    public final static int ERROR_HTTP_DATA_ERROR = 1004;

    /**
     * Value of {@link #COLUMN_REASON} when the fulfillment is waiting for network.
     */
    public final static int PAUSED_WAITING_FOR_NETWORK = 2;

    /**
     * Value of {@link #COLUMN_REASON} when the fulfillment is waiting until an active
     * account is available.
     */
    public final static int PAUSED_WAITING_FOR_ACCOUNT = 1005;

    /**
     * Value returned by {@link #enqueue(FulfillmentManager.Request)} if
     * there was an error.
     */
    public static final int INVALID_ID = -1;

    public static final String TAG = FulfillmentManager.class.getSimpleName();

    /**
     * Created on the first get() and kept for the life of the process.
     */
    private static FulfillmentManager instance = null;

    private Context context = null;

    /**
     * {@link ContentProvider} class stores information about fulfullments that are requested. Apps can make a "structured"
     * query on the data.
     */
    public final static class ContentProvider {
        /**
         * The authority for all fulfillments provided by this content provider.
         */
        public static final String AUTHORITY = "com.talmetix.android.adobe.drm.content.fulfillment";

        private static final String CONTENT_AUTHORITY_SLASH = "content://" + AUTHORITY + "/";

        /**
         * The content URI for this table.
         */
        public static Uri CONTENT_URI = getContentUri("files");

        /**
         * The MIME type of the results from {@link #CONTENT_URI}.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/files";

        /**
         * The MIME type of a {@link #CONTENT_URI} sub-directory of a single
         * fulfillment.
         */
        public static final String ENTRY_CONTENT_TYPE = "vnd.android.cursor.item/file";

        /**
         * Returns the content URI for a single fulfillment.
         *
         * @param id the ID of the fulfillment
         */
        public static Uri getContentUri(long id) {
            // For id 42 this gives ".../files/42", the form ContentUris.parseId reads back.
            return getContentUri("files/" + id);
        }

        protected static Uri getContentUri(String path) {
            return Uri.parse(CONTENT_AUTHORITY_SLASH + path);
        }

        /**
         * Example: path "files" and id 7 give CONTENT_AUTHORITY_SLASH + "files/7".
         */
        protected static Uri getContentUri(String path, long id) {
            return Uri.parse(CONTENT_AUTHORITY_SLASH + path + "/" + id);
        }
    }

    /**
     * One fulfillment to enqueue. uri and destinationUri must be non-null before the request is
     * parcelled or enqueued, as both are turned into strings there.
     */
    public static class Request implements Parcelable {
        private Uri uri = null;
        /**
         * Evaluated per instance, so external storage is looked up each time a Request is built;
         * the Parcel constructor then overwrites it.
         */
        private Uri destinationUri = getDefaultDestinationUri();
        private String title;

        private Request() {

        }

        /**
         * @param uri the URI to fulfill.
         */
        public Request(Uri uri) {
            this.uri = uri;
        }

        /**
         * Reads uri, destinationUri, title in the order writeToParcel writes them.
         */
        protected Request(Parcel in){
            uri = Uri.parse(in.readString());
            destinationUri = Uri.parse(in.readString());
            title = in.readString();
        }

        /**
         * Set the Uri that the fulfilled file should be stored at.
         */
        public Request setDestinationUri(Uri destinationUri) {
            this.destinationUri = destinationUri;
            return this;
        }

        /**
         * Set title for file.
         */
        public Request setTitle(String title) {
            this.title = title;
            return this;
        }

        public static Uri getDefaultDestinationUri() {
            // A plain file path parsed as a Uri, so it has no scheme.
            return Uri.parse(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Books");
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(uri.toString());
            dest.writeString(destinationUri.toString());
            dest.writeString(title);
        }

        public static final Creator<Request> CREATOR = new Creator<Request>() {
            @Override
            public Request createFromParcel(Parcel in) {
                return new Request(in);
            }

            @Override
            public Request[] newArray(int size) {
                return new Request[size];
            }
        };

        /**
         * @return ContentValues to be passed to the fulfillment content provider insert()
         */
        private ContentValues toContentValues() {
            // Capacity 4 matches the four columns set below. Every new row starts as
            // STATUS_PENDING; title may be null.
            ContentValues values = new ContentValues(4);
            values.put(COLUMN_URI, uri.toString());
            values.put(COLUMN_LOCAL_URI, destinationUri.toString());
            values.put(COLUMN_STATUS, STATUS_PENDING);
            values.put(COLUMN_TITLE, title);

            return values;
        }
    }

    /**
     * This class contains the filters for a fulfillment query.
     */
    public static class Query implements Parcelable {
        /**
         * Filters are combined with AND, and each list matches any of its values. An empty list or
         * zero flags leaves that filter out.
         */
        private List<Long> listIds = new ArrayList<Long>();
        private List<Uri> uriList = new ArrayList<Uri>();
        private int statusFlags = 0;

        public Query() {
        }

        /**
         * Mirrors writeToParcel: status flags, then the id list. The uri filter is not part of the
         * parcel, so it is empty on the reading side.
         */
        protected Query(Parcel in) {
            statusFlags = in.readInt();
            in.readList(listIds, listIds.getClass().getClassLoader());
        }

        /**
         * Include only the fulfillments with the given IDs.
         */
        public Query setFilterById(long... ids) {
            // Replaces any earlier id filter; calling with no ids removes it.
            listIds.clear();
            for (long id : ids) {
                listIds.add(id);
            }
            return this;
        }

        /**
         * Include only fulfillments with status matching any the given status flags.
         */
        public Query setFilterByStatus(int flags) {
            // flags is an OR of STATUS_* bits; 0 removes the status filter.
            statusFlags = flags;
            return this;
        }

        /**
         * Include only fulfillments with {@link FulfillmentManager#COLUMN_URI} matching any the given uri list.
         */
        public Query setFilterByUri(Uri... uris) {
            uriList.clear();
            for (Uri uri : uris) {
                uriList.add(uri);
            }
            return this;
        }

        /**
         * Expands the status flags into the list of matching status values.
         */
        /*package*/
        List<Integer> getStatusList() {
            // Fixed order: failed, paused, pending, running, successful. Example: STATUS_PENDING |
            // STATUS_FAILED (1 | 16 = 17) gives [16, 1]. Bits other than the five STATUS_* flags
            // are ignored.
            List<Integer> list = new ArrayList<Integer>();

            if (statusFlags != 0) {
                if ((statusFlags & STATUS_FAILED) > 0) {
                    list.add(STATUS_FAILED);
                }
                if ((statusFlags & STATUS_PAUSED) > 0) {
                    list.add(STATUS_PAUSED);
                }
                if ((statusFlags & STATUS_PENDING) > 0) {
                    list.add(STATUS_PENDING);
                }
                if ((statusFlags & STATUS_RUNNING) > 0) {
                    list.add(STATUS_RUNNING);
                }
                if ((statusFlags & STATUS_SUCCESSFUL) > 0) {
                    list.add(STATUS_SUCCESSFUL);
                }
            }
            return list;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(statusFlags);
            dest.writeList(listIds);
        }

        public static final Creator<Query> CREATOR = new Creator<Query>() {
            @Override
            public Query createFromParcel(Parcel in) {
                return new Query(in);
            }

            @Override
            public Query[] newArray(int size) {
                return new Query[size];
            }
        };
    }

    private FulfillmentManager(Context context) {
        this.context = context;
    }

    private FulfillmentManager() {

    }

    /**
     * Returns default instance of {@link FulfillmentManager}.
     *
     * @param context the target context.
     */
    public static FulfillmentManager get(Context context) {
        // Keeps the application context, so no Activity is held by the singleton; the context
        // passed on later calls is not used.
        if (instance == null) {
            instance = new FulfillmentManager(context.getApplicationContext());
        }

        return instance;
    }

    /**
     * Enqueue a new fulfillment. The ID for the newly enqueued fulfillment is returned.
     */
    public long enqueue(Request request) {
        ContentResolver resolver = context.getContentResolver();

        // The provider returns the new row's URI, or null when the insert fails, which maps to
        // INVALID_ID.
        Uri uri = resolver.insert(ContentProvider.CONTENT_URI, request.toContentValues());

        if (uri != null) {
            // The id is the last path segment, e.g. ".../files/42" gives 42.
            return ContentUris.parseId(uri);
        }

        return INVALID_ID;
    }

    /**
     * Remove fulfillments from the Fulfillment Manager.
     *
     * @param ids the IDs of the fulfillments to remove.
     */
    public void remove(long... ids) {
        // One placeholder per id, so the values go in as arguments, not SQL text. Example: ids 3
        // and 7 give "_id IN (?, ?)" with args ["3", "7"].
        String[] selectionArgs = new String[ids.length];
        StringBuilder selection = new StringBuilder();

        selection.append(COLUMN_ID).append(" IN (");

        for (int i = 0; i < ids.length; i++) {
            selection.append("?");
            selectionArgs[i] = "" + ids[i];

            if (i < ids.length - 1) {
                selection.append(", ");
            }
        }

        selection.append(")");

        context.getContentResolver().delete(ContentProvider.CONTENT_URI, selection.toString(), selectionArgs);
    }

    /**
     * Run a query and return a Cursor for reading fulfillment status.
     */
    public Cursor query(Query query) {
        List<String> selection = new ArrayList<String>();
        // One slot per placeholder. index fills them in the order the clauses are added below
        // (ids, uris, status), and that order must stay in step with the clauses.
        String[] selectionArgs = new String[query.listIds.size() + query.getStatusList().size() + query.uriList.size()];
        int index = 0;

        if (!query.listIds.isEmpty()) {
            StringBuilder selectionId = new StringBuilder();
            selectionId.append(COLUMN_ID).append(" IN (");

            Iterator<Long> iterator = query.listIds.iterator();
            while (iterator.hasNext()) {
                selectionId.append("?");
                selectionArgs[index++] = ((Long) iterator.next()).toString();
                if (iterator.hasNext()) {
                    selectionId.append(", ");
                }
            }

            selectionId.append(")");
            selection.add(selectionId.toString());
        }

        if (!query.uriList.isEmpty()) {
            StringBuilder selectionId = new StringBuilder();
            selectionId.append(COLUMN_URI).append(" IN (");

            Iterator<Uri> iterator = query.uriList.iterator();
            while (iterator.hasNext()) {
                selectionId.append("?");
                selectionArgs[index++] = ((Uri) iterator.next()).toString();
                if (iterator.hasNext()) {
                    selectionId.append(", ");
                }
            }

            selectionId.append(")");
            selection.add(selectionId.toString());
        }

        List<Integer> flags = query.getStatusList();
        if (!flags.isEmpty()) {
            StringBuilder selectionId = new StringBuilder();
            selectionId.append(COLUMN_STATUS).append(" IN (");

            Iterator<Integer> iterator = flags.iterator();
            while (iterator.hasNext()) {
                selectionId.append("?");
                selectionArgs[index++] = ((Integer) iterator.next()).toString();
                if (iterator.hasNext()) {
                    selectionId.append(", ");
                }
            }

            selectionId.append(")");
            selection.add(selectionId.toString());
        }

        // Example: ids {5} and STATUS_PENDING give "_id IN (?) AND status IN (?)" with args ["5",
        // "1"]. With no filters the selection is an empty string and the args array is empty.
        String selectionClause = TextUtils.join(" AND ", selection);


        // A null projection asks for all columns, and a null sort order leaves ordering to the
        // provider.
        return context.getContentResolver().query(ContentProvider.CONTENT_URI, null, selectionClause, selectionArgs, null);
    }
}
