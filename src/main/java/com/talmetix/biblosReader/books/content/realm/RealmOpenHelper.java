/*
 * Owns the default Realm and one helper per table index (0 to 4), and all five helpers share that
 * Realm. Calls from a content-provider layer are forwarded to the helper picked by its index.
 * clear empties the five model classes in one transaction. close closes the shared Realm through
 * the helpers.
 */
package com.talmetix.biblosReader.books.content.realm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.talmetix.biblosReader.books.content.realm.metadata.Author;
import com.talmetix.biblosReader.books.content.realm.metadata.Book;
import com.talmetix.biblosReader.books.content.realm.metadata.BookList;
import com.talmetix.biblosReader.books.content.realm.metadata.Member;
import com.talmetix.biblosReader.books.content.realm.metadata.Publisher;

import io.realm.Realm;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RealmOpenHelper {

    /**
     * Keys into openHelperMap; each public method takes one of these as its table argument.
     */
    public static final int TABLE_BOOKS_INDEX = 0;
    public static final int TABLE_AUTHORS_INDEX = 1;
    public static final int TABLE_PUBLISHERS_INDEX = 2;
    public static final int TABLE_BOOK_LISTS_INDEX = 3;
    public static final int TABLE_BOOK_LIST_MEMBERS_INDEX = 4;

    public static final String TAG = RealmOpenHelper.class.getSimpleName();

    private Map<Integer, AbstractOpenHelper> openHelperMap;

    private Realm realm;

    public RealmOpenHelper(Context context) {
        openHelperMap = new HashMap<>();
        realm = Realm.getDefaultInstance();
        try {
            // If Realm rejects auto refresh with IllegalStateException, setup continues without
            // it.
            realm.setAutoRefresh(true);
        } catch (IllegalStateException e) {

        }

        // Each helper reads its largest stored _id here to seed its key counter.
        openHelperMap.put(TABLE_BOOKS_INDEX, new BooksOpenHelper(realm));
        openHelperMap.put(TABLE_AUTHORS_INDEX, new AuthorsOpenHelper(realm));
        openHelperMap.put(TABLE_PUBLISHERS_INDEX, new PublishersOpenHelper(realm));
        openHelperMap.put(TABLE_BOOK_LISTS_INDEX, new BookListsOpenHelper(realm));
        openHelperMap.put(TABLE_BOOK_LIST_MEMBERS_INDEX, new MembersOpenHelper(realm));

    }

    public void clear() {
        // All five classes are emptied in one transaction, so either all are cleared or none are.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realmInstance) {
                realmInstance.delete(BookList.class);
                realmInstance.delete(Member.class);
                realmInstance.delete(Book.class);
                realmInstance.delete(Author.class);
                realmInstance.delete(Publisher.class);
            }
        });

    }

    public void close() {
        // The first helper closes the shared Realm; the others find it closed and skip, leaving
        // each helper's own reference null or closed.
        Iterator<AbstractOpenHelper> iterator = openHelperMap.values().iterator();
        while (iterator.hasNext()) {
            iterator.next().close();
        }
    }


    public AbstractOpenHelper getTable(int i) {
        // An index outside 0 to 4 gives null, and the forwarding methods below then throw
        // NullPointerException.
        return openHelperMap.get(i);
    }

    public Cursor query(int table, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return openHelperMap.get(table).query(projection, selection, selectionArgs, sortOrder);
    }

    public long insert(int table, String nullColumnHack, ContentValues values) {
        return openHelperMap.get(table).insert(nullColumnHack, values);
    }

    public int delete(int table, String selection, String[] selectionArgs) {
        return openHelperMap.get(table).delete(selection, selectionArgs);
    }

    public int update(int table, ContentValues values, String selection, String[] selectionArgs) {
        return openHelperMap.get(table).update(values, selection, selectionArgs);
    }

    public int bulkInsert(int table, ContentValues[] bulkValues) {
        return openHelperMap.get(table).bulkInsert(bulkValues);
    }
}
