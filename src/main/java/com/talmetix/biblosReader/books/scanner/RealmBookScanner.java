/*
 * Indexes book files into a Realm database, creating or updating Book records with linked Author
 * and Publisher records. scanDirectories and scanSingleFile open a writable Realm and a
 * RealmTransaction buffer, let the base scanner run, then flush whatever is still buffered. The
 * overridden hooks read the realm and realmTransaction fields, so they work only after one of
 * those two methods has set them. Metadata comes as a Bundle from the IBookScannerPlugin passed to
 * onProcessFile. Every new or changed Book goes through the buffer, which writes in batches of 100
 * and notifies the books content URI.
 */
package com.talmetix.biblosReader.books.scanner;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.talmetix.android.providers.shared.books.BookStore;
import com.talmetix.android.providers.shared.books.scanner.plugin.IBookScannerPlugin;
import com.talmetix.android.shared.io.Files;
import com.talmetix.android.shared.util.MD5;
import com.talmetix.biblosReader.books.content.realm.RealmOpenHelper;
import com.talmetix.biblosReader.books.content.realm.metadata.Author;
import com.talmetix.biblosReader.books.content.realm.metadata.Book;
import com.talmetix.biblosReader.books.content.realm.metadata.Publisher;
import com.talmetix.biblosReader.books.scanner.plugin.BookFormatContainer;

import io.realm.Realm;
import io.realm.RealmList;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RealmBookScanner extends AbstractBookScanner {
    public static final String TAG = RealmBookScanner.class.getSimpleName();
    /**
     * Set at the start of each scanDirectories or scanSingleFile call and used by the hooks and by
     * the buffer.
     */
    private Realm realm;
    private RealmTransaction realmTransaction;
    private RealmOpenHelper realmOpenHelper;

    public RealmBookScanner(Context context, BookFormatContainer formatServices) {
        super(context, formatServices);
        realmOpenHelper = new RealmOpenHelper(context);
    }

    @Override
    public void release() {
        realmOpenHelper.close();
    }

    @Override
    public void scanDirectories(String[] directories) throws RemoteException {
        // Each call gets a new buffer with a batch size of 100, so the hundredth queued Book
        // triggers a write.
        realm = realmOpenHelper.getTable(RealmOpenHelper.TABLE_BOOKS_INDEX).getWritableDatabase();
        realmTransaction = new RealmTransaction(realm, 100);

        super.scanDirectories(directories);

        // Writes the last Books that did not fill a batch of 100.
        realmTransaction.flush();
    }

    @Override
    protected void onPrescan(String directory) throws RemoteException {
        // Matches every stored Book whose path starts with the directory string, so books in
        // subdirectories are checked too. Only books still flagged exist = 1 whose file is gone
        // are touched. They are copied out of Realm because a managed object can only be changed
        // inside a write transaction, and the unmanaged copy with exist = 0 is queued, so the
        // record is kept but marked missing.
        for (Book book : realm.where(Book.class).beginsWith("path", directory).findAll()) {
            File file = new File(book.realmGet$path());
            if (book.realmGet$exist() == 1 && !file.exists()) {
                Book copyBook = realm.copyFromRealm(book);
                copyBook.realmSet$exist(0);
                realmTransaction.insertOrUpdate(copyBook);
            }
        }
    }

    @Override
    protected void onPostPrescan() throws RemoteException {
        // Writes the exist = 0 updates queued by onPrescan, so later Realm queries in
        // onProcessFile see them.
        realmTransaction.flush();
    }

    @Override
    protected Uri onProcessFile(String filePath, IBookScannerPlugin parser) throws RemoteException {
        Book book;
        File file = new File(filePath);
        // A file that no longer exists yields null instead of a content URI.
        if (!file.exists())
            return null;

        // The hash covers only the file name and its length, not the content. For example, a.epub
        // of 1024 bytes hashes the string "a.epub1024", so files with the same name and size in
        // different folders share a hash.
        final String md5 = MD5.calculateMD5(file.getName() + String.valueOf(file.length()));
        Book bookDao = realm.where(Book.class).equalTo("path", filePath).findFirst();
        // A path already in the index is not parsed again. A record flagged missing is re-flagged
        // present through an unmanaged copy, and the returned URI uses the stored id.
        if (bookDao != null) {
            if (bookDao.realmGet$exist() == 0) {
                Book copyBook = realm.copyFromRealm(bookDao);
                copyBook.realmSet$exist(1);
                realmTransaction.insertOrUpdate(copyBook);
            }
            book = bookDao;
        } else {
            Bundle attrs;
            // A plugin that throws is treated like one that found no metadata, so the file still
            // gets a name-only record.
            try {
                attrs = parser.scan(filePath);
            } catch (Exception e) {
                attrs = null;
                e.printStackTrace();
            }

            if (attrs != null) {
                String publisher = parseString(attrs.getString("publisher"));
                Publisher dbPublisher = null;
                // Publishers are looked up in committed Realm records first, then among Books
                // still waiting in the buffer, and only then created with the next publishers key.
                // Checking the buffer keeps two books in one batch from creating two publishers
                // with the same name.
                if (!TextUtils.isEmpty(publisher)) {
                    dbPublisher = realm.where(Publisher.class).equalTo("publisher", publisher).findFirst();
                    if (dbPublisher == null) {
                        dbPublisher = realmTransaction.findPublisher(publisher);
                    }
                    if (dbPublisher == null) {
                        long publisherId = realmOpenHelper.getTable(RealmOpenHelper.TABLE_PUBLISHERS_INDEX).obtaintNextKey();
                        dbPublisher = new Publisher();
                        dbPublisher.realmSet$_id(publisherId);
                        dbPublisher.realmSet$publisher(publisher);
                        dbPublisher.realmSet$publisher_key(MediaStore.Audio.keyFor(publisher));
                    }
                }

                // Each author name gets the same three-step lookup. Names that are empty after
                // parseString are skipped, so the authors list can end up empty.
                List<String> authors_list = attrs.getStringArrayList("authors");
                RealmList<Author> authors = new RealmList<>();
                if (authors_list != null) {
                    for (String author : authors_list) {
                        author = parseString(author);
                        if (!TextUtils.isEmpty(author)) {
                            Author dbAuthor = realm.where(Author.class).equalTo("author", author).findFirst();
                            if (dbAuthor == null) {
                                dbAuthor = realmTransaction.findAuthor(author);
                            }
                            if (dbAuthor == null) {
                                long authorId = realmOpenHelper.getTable(RealmOpenHelper.TABLE_AUTHORS_INDEX).obtaintNextKey();
                                dbAuthor = new Author();
                                dbAuthor.realmSet$_id(authorId);
                                dbAuthor.realmSet$author(author);
                                dbAuthor.realmSet$author_key(MediaStore.Audio.keyFor(author));
                            }
                            authors.add(dbAuthor);
                        }
                    }
                }

                long id = realmOpenHelper.getTable(RealmOpenHelper.TABLE_BOOKS_INDEX).obtaintNextKey();
                book = new Book();
                book.realmSet$_id(id);
                book.realmSet$exist(1);
                book.realmSet$publisher(dbPublisher);
                book.realmSet$authors(authors);
                // The first author's key becomes the book's authors key; a book with no authors
                // leaves it unset.
                if (!authors.isEmpty()) {
                    book.realmSet$authors_key(authors.first().realmGet$author_key());
                }
                book.realmSet$date_added(System.currentTimeMillis());
                book.realmSet$date_modified(System.currentTimeMillis());
                book.realmSet$path(filePath);

                // An empty or missing title falls back to the name that
                // Files.getNameWithoutExtension derives from the path.
                String title = parseString(attrs.getString("title"));
                if (TextUtils.isEmpty(title)) {
                    title = Files.getNameWithoutExtension(filePath);
                }
                book.realmSet$title(title);
                // Plugins that report no page count give 0.
                book.realmSet$number_of_pages(attrs.getInt("number_of_pages", 0));

                book.realmSet$description(parseString(attrs.getString("description")));
                book.realmSet$identifier(parseString(attrs.getString("identifier")));
                book.realmSet$isbn(parseString(attrs.getString("isbn")));
                book.realmSet$type(parseString(attrs.getString("type")));
                book.realmSet$format(parseString(attrs.getString("format")));
                book.realmSet$language(parseString(attrs.getString("language")));
                // MediaStore.Audio.keyFor builds the search key from title, description,
                // publisher, path and language joined by spaces.
                book.realmSet$book_key(MediaStore.Audio.keyFor(book.realmGet$title() + " " + book.realmGet$description() + " " + book.realmGet$publisher() + " " + book.realmGet$path() + " " + book.realmGet$language()));
            } else {
                // no metadata available: store the file under its name
                long id = realmOpenHelper.getTable(RealmOpenHelper.TABLE_BOOKS_INDEX).obtaintNextKey();
                book = new Book();
                book.realmSet$_id(id);
                book.realmSet$exist(1);
                book.realmSet$date_added(System.currentTimeMillis());
                book.realmSet$date_modified(System.currentTimeMillis());
                book.realmSet$path(filePath);
                book.realmSet$title(Files.getNameWithoutExtension(filePath));
                // Without metadata, only the path feeds the search key.
                book.realmSet$book_key(MediaStore.Audio.keyFor(book.realmGet$path()));
                book.realmSet$number_of_pages(0);
            }
            // The hash and the buffered insert apply to both branches. Realm's insertOrUpdate
            // stores new Publisher and Author objects along with the Book that references them.
            book.realmSet$hash(md5);
            realmTransaction.insertOrUpdate(book);
        }
        // The content URI is built from the book's numeric id, for new and existing books alike.
        return BookStore.Books.getContentUri(book.realmGet$_id());
    }

    @Override
    public Uri scanSingleFile(String path) throws RemoteException {
        // Same setup and final flush as scanDirectories, applied to a single path.
        realm = realmOpenHelper.getTable(RealmOpenHelper.TABLE_BOOKS_INDEX).getWritableDatabase();
        realmTransaction = new RealmTransaction(realm, 100);
        Uri uri = super.scanSingleFile(path);
        realmTransaction.flush();
        return uri;
    }

    /**
     * Collects Books and writes them in one Realm transaction per batch. It also serves as a
     * lookup for authors and publishers created in the current batch, since those are not yet in
     * Realm.
     */
    class RealmTransaction {
        final String TAG = RealmTransaction.class.getSimpleName();
        private Realm realm;
        private List<Book> bookList = new ArrayList<>();
        private int max;
        /**
         * Counts every Book queued since creation; unlike bookList, it is never reset by flush.
         */
        private int size = 0;

        RealmTransaction(Realm realm, int max) {
            this.realm = realm;
            this.max = max;
        }

        /**
         * Searches the authors of buffered Books, ignoring case, and returns the first match or
         * null.
         */
        public Author findAuthor(String author_name) {
            for (Book book : bookList) {
                if (book.realmGet$authors() != null) {
                    for (Author author : book.realmGet$authors()) {
                        if (author.realmGet$author().compareToIgnoreCase(author_name) == 0)
                            return author;
                    }
                }
            }
            return null;
        }

        /**
         * Searches the publishers of buffered Books the same way, ignoring case, and returns the
         * first match or null.
         */
        public Publisher findPublisher(String publisher_name) {
            for (Book book : bookList) {
                if (book.realmGet$publisher() != null) {
                    if (book.realmGet$publisher().realmGet$publisher().compareToIgnoreCase(publisher_name) == 0) {
                        return book.realmGet$publisher();
                    }
                }
            }
            return null;
        }

        public int getTotalSize() {
            return size;
        }

        public void insertOrUpdate(Book bookDao) {
            size++;
            bookList.add(bookDao);
            // With max 100, the hundredth add writes the whole batch and empties the list.
            if (bookList.size() >= max) {
                flush();
            }
        }

        public void flush() {
            // An empty buffer writes nothing and sends no change notification.
            if (!bookList.isEmpty()) {
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        // The list is cleared inside the transaction after the insert. Observers
                        // of the books content URI are notified once per batch, not once per book.
                        realm.insertOrUpdate(bookList);
                        bookList.clear();
                        getContext().getContentResolver().notifyChange(BookStore.Books.CONTENT_URI, null);
                    }
                });
            }
        }
    }
}
