package com.talmetix.android.providers.shared.books;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.InputStream;

import org.json.JSONArray;

public final class BookStore {

    public final static String AUTHORITY = "com.talmetix.android.provider.BooksProvider";
    public final static String EXTRA_RESULT_COUNT = "result_count";
    public static final String ACTION_BOOK_SCANNER_STARTED = "com.talmetix.android.intent.action.ACTION_BOOK_SCANNER_STARTED";
    public static final String ACTION_BOOK_SCANNER_FINISHED = "com.talmetix.android.intent.action.ACTION_BOOK_SCANNER_FINISHED";

    public static final String ACTION_BIND_BOOK_SCANNER_SERVICE = "com.talmetix.android.intent.action.BIND_BOOK_SCANNER_SERVICE";
    public static final String ACTION_BIND_BOOK_FORMAT_SERVICE = "com.talmetix.android.intent.action.BIND_BOOK_FORMAT_SERVICE";

    public static final String CATEGORY_BOOK_FORMAT_SERVICE = "com.talmetix.android.intent.category.BOOK_FORMAT_SERVICE";

    private static final String CONTENT_AUTHORITY_SLASH = "content://" + AUTHORITY + "/";

    /**
     * Nested URI classes extend this to reach both builders. The relative path is appended as
     * given, so a path that starts with a slash would produce a double slash.
     */
    protected static class Base {
        protected static Uri getContentUri(String relativeUrl) {
            return Uri.parse(CONTENT_AUTHORITY_SLASH + relativeUrl);
        }

        /**
         * Single-row form: table "authors" and id 42 give .../authors/42. The id is not checked,
         * so a negative id still yields a URI.
         */
        protected static Uri getContentUri(String table, long id) {
            return Uri.parse(CONTENT_AUTHORITY_SLASH + table + "/" + id);
        }
    }

    public static Uri getBookScannerUri() {
        return Uri.parse(CONTENT_AUTHORITY_SLASH + "none" + "/" + "book_scanner");
    }

    /**
     * Contract for the books table: MIME types, the directory URI, column names, the tag encoder,
     * and nested URI classes for lists and for one book's publishers, authors and thumbnail.
     */
    public static final class Books extends Base {

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/books";

        public static final String ENTRY_CONTENT_TYPE = "vnd.android.cursor.item/book";

        /**
         * Directory URI for all books, built once when the class is initialised.
         */
        public static Uri CONTENT_URI = getContentUri("books");

        /**
         * Content Uri of a single book.
         */
        public static Uri getContentUri(long id){
            // Overload resolution picks Base's (String, long) builder, so id 7 yields .../books/7.
            return getContentUri("books", id);
        }

        /**
         * These names serve as keys both for provider columns and for the data map read by the
         * Book getters.
         */
        public interface BookColumns {
            String _ID = "_id";
            String BOOK_KEY = "book_key";
            String HASH = "hash";
            String TITLE = "title";
            String PATH = "path";
            String DESCRIPTION = "description";
            String ISBN = "isbn";
            String BOOKMARK_LOCATION = "bookmark_location";
            String BOOKMARK_PAGE = "bookmark_page";
            String IDENTIFIER = "identifier";
            String AUTHORS = "authors";
            String AUTHOR_IDS = "author_ids";
            String AUTHORS_KEY = "authors_key";
            String LANGUAGE = "language";
            String DATE_ADDED = "date_added";
            String DATE_MODIFIED = "date_modified";
            String EXIST="exist";
            String PUBLISHER="publisher";
            String PUBLISHER_ID="publisher_id";
            String CATEGORY="category";
            String TAGS="tags";
            String TYPE="type";
            String FORMAT="format";
            String NUMBER_OF_PAGES="number_of_pages";
        }

        /**
         * Encodes tags as a JSON array string: {"a","b"} gives ["a","b"], an empty array gives
         * "[]" and null gives null. Book.getTags parses the same format back.
         */
        public static String tagsFor(String[] value) {
            JSONArray array = null;
            if(value != null) {
                array = new JSONArray();
                for (int i = 0; i < value.length; i++) {
                    array.put(value[i]);
                }
                return array.toString();
            }
            return null;
        }

        /**
         * Contract for named book lists. Their URIs sit under books/lists, and each list's members
         * sit under a further members segment.
         */
        public static final class BookLists extends Base implements BookListsColumns {

            public static Uri CONTENT_URI = getContentUri("books/lists");

            /**
             * The MIME type for entries in this table.
             */
            public static final String ENTRY_CONTENT_TYPE = "vnd.android.cursor.item/booklist";
            /**
             * The MIME type for {@link #CONTENT_URI} providing a directory of book lists.
             */
            public static final String CONTENT_TYPE = "vnd.android.cursor.dir/booklist";

            /**
             * Content Uri of a single book list.
             */
            public static Uri getContentUri(long id){
                // Uses the one-argument builder with the id inlined, so id 3 gives
                // .../books/lists/3.
                return getContentUri("books/lists/" + id);
            }

            /**
             * Column names and URIs for the rows that link a book to a list with a read order.
             */
            public static final class Members extends Base
            {
                public static final String BOOKLIST_ID = "booklist_id";

                public static final String _ID = "_id";
                public static final String BOOK_ID="book_id";
                public static final String BOOK="book";
                public static final String READ_ORDER="read_order";

                /**
                 * Calls Base's one-argument builder, so list 3 gives .../books/lists/3/members.
                 * Inside Members, a bare getContentUri(long) resolves to this method, not to
                 * BookLists'.
                 */
                public static Uri getContentUri(long id){
                    return getContentUri("books/lists/" + id + "/members");
                }

                /**
                 * Sends an update that carries only the new read order to one member of one list.
                 * For example, list 3 and member 12 target .../books/lists/3/members/12?move=true.
                 * Returns true when the provider reports any non-zero row count.
                 */
                public static final boolean moveItem(ContentResolver resolver, long booklistId, int id, int readOrder) {

                    // Starts from the list's members URI and appends the member id as an already
                    // encoded segment. A digit string needs no escaping. The move flag travels as
                    // a query parameter.
                    Uri uri = getContentUri(booklistId).
                            buildUpon().
                            appendEncodedPath(String.valueOf(id)).
                            appendQueryParameter("move", "true").
                            build();

                    ContentValues values = new ContentValues();
                    values.put(READ_ORDER, readOrder);

                    return resolver.update(uri, values, null, null) != 0;
                }
            }

        }

        /**
         * BookLists implements this, so the names are also reachable as BookLists.NAME and so on.
         */
        public interface BookListsColumns
        {
            public static final String _ID = "_id";
            public static final String NAME = "name";

            public static final String DATE_ADDED = "date_added";
            public static final String DATE_MODIFIED = "date_modified";
        }

        /**
         * Publishers of one book: id 5 gives .../books/5/publishers. The interface is named by its
         * full path because inside Books the simple name Publishers resolves to this nested class.
         */
        public static final class Publishers extends Base implements BookStore.Publishers.PublisherColumns {

            public static Uri getContentUri(long id){
                return getContentUri("books/"+id+"/publishers");
            }
        }

        /**
         * Author links of one book, at .../books/{id}/authors, using the private
         * BookAuthorColumns. This is a different class from the top-level Authors.
         */
        public static final class Authors extends Base implements BookAuthorColumns {

            public static Uri getContentUri(long id){
                return getContentUri("books/"+id+"/authors");
            }
        }

        /**
         * Thumbnail access for a book by its id, at .../books/{id}/thumbnail.
         */
        public static final class Thumbnails extends Base {

            public static final String ENTRY_CONTENT_TYPE = "vnd.android.cursor.item/image";

            public static Uri getContentUri(long id){
                return getContentUri("books/"+id+"/thumbnail");
            }

            /**
             * Signals cancellation by querying the thumbnail URI with cancel=1, then closes
             * whatever cursor comes back. The cursor's content is ignored, and a null cursor is
             * tolerated.
             */
            public static void cancelThumbnailRequest(ContentResolver cr, long origId){
                Cursor c = cr.query(getContentUri(origId).buildUpon().appendQueryParameter("cancel", "1").build(), null, null, null, null, null);
                if (c != null) {
                    c.close();
                }
            }

            /**
             * Opens the thumbnail stream and decodes it. Any Exception, including a
             * FileNotFoundException from openInputStream, is caught below along with
             * OutOfMemoryError. Those failures are printed and the method returns null.
             */
            public static final Bitmap getThumbnail(ContentResolver cr, long origId) throws FileNotFoundException {

                Bitmap bitmap = null;
                InputStream is = null;

                try {

                    is = cr.openInputStream(getContentUri(origId));
                    bitmap = BitmapFactory.decodeStream(is);

                } catch (OutOfMemoryError ex) {
                    ex.printStackTrace();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Closing comes after whichever catch ran, so the stream is released whether
                // decoding succeeded or failed. Close errors are only printed.
                if(is != null) {
                    try {
                        is.close();
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }

                return bitmap;
            }
        }

        /**
         * Private, so callers reach these names only through Books.Authors, which implements it.
         */
        private interface BookAuthorColumns {
            String _ID = "_id";
            String BOOK_ID="book_id";
            String AUTHOR_ID="author_id";
        }
    }

    /**
     * Contract for the authors table at .../authors. Author reads its fields using the
     * AuthorColumns keys.
     */
    public static final class Authors extends Base {

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/authors";

        public static final String ENTRY_CONTENT_TYPE = "vnd.android.cursor.item/author";

        public static Uri CONTENT_URI = getContentUri("authors");

        /**
         * Content Uri of a single author.
         */
        public static Uri getContentUri(long id){
            // Id 9 gives .../authors/9 through Base's two-argument builder.
            return getContentUri("authors", id);
        }

        public interface AuthorColumns {
            String _ID = "_id";
            String AUTHOR_KEY="author_key";
            String AUTHOR="author";
        }
    }

    /**
     * Contract for the publishers table at .../publishers. Publisher reads its fields with the
     * PublisherColumns keys, which Books.Publishers also implements.
     */
    public static final class Publishers extends Base {

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/publishers";

        public static final String ENTRY_CONTENT_TYPE = "vnd.android.cursor.item/publisher";

        public static Uri CONTENT_URI = getContentUri("publishers");

        /**
         * Content Uri of a single publisher.
         */
        public static Uri getContentUri(long id){
            return getContentUri("publishers", id);
        }

        public interface PublisherColumns {
            String _ID = "_id";
            String PUBLISHER_KEY="publisher_key";
            String PUBLISHER="publisher";
        }
    }

}
