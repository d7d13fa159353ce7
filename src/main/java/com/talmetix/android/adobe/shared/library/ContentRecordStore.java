package com.talmetix.android.adobe.shared.library;

import android.net.Uri;

public final class ContentRecordStore
{
    public static final String AUTHORITY = "com.talmetix.android.provider.ContentRecord";

    /**
     * Built once at class load so both Base builders share the same prefix.
     */
    private static final String CONTENT_AUTHORITY_SLASH = "content://" + AUTHORITY + "/";

    private ContentRecordStore()
    {
    }

    public static final class ContentRecord extends Base
    {
        public static final String CONTENT_TYPE       = "vnd.android.cursor.dir/records";
        public static final String ENTRY_CONTENT_TYPE = "vnd.android.cursor.item/record";

        public static final String PRIVATE_DATA_NS = "talmetix";

        public static final String KEY_USER_ID     = "userID";
        public static final String KEY_RESOURCE_ID = "resource";

        public static Uri CONTENT_URI = getContentUri("records");

        /**
         * Row URI for one record, e.g. id 7 gives the collection URI followed by "/7".
         */
        public static Uri getContentUri(final long id)
        {
            return getContentUri("records", id);
        }

        /**
         * These column names differ from the KEY_ constants above ("userId" against "userID",
         * "resourceId" against "resource"), so take care to use the right set.
         */
        public static interface ContentRecordColumns
        {
            public static final String _ID         = "_id";
            public static final String USER_ID     = "userId";
            public static final String RESOURCE_ID = "resourceId";
        }
    }

    protected static class Base
    {
        protected static Uri getContentUri(final String path)
        {
            return Uri.parse(CONTENT_AUTHORITY_SLASH + path);
        }

        protected static Uri getContentUri(final String path, final long id)
        {
            return Uri.parse(CONTENT_AUTHORITY_SLASH + path + "/" + id);
        }
    }
}
