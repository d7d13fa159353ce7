package com.talmetix.biblosReader.books.provider;

import static com.talmetix.biblosReader.TestBooks.column;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.talmetix.android.providers.shared.books.BookStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

/** The books provider as its clients use it, through the content resolver. */
@RunWith(RobolectricTestRunner.class)
public class BooksProviderTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    static ContentValues values(Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return values;
    }

    private long insert(Uri uri, Object... pairs) {
        return ContentUris.parseId(resolver.insert(uri, values(pairs)));
    }

    private List<String> titles(String selection, String... args) {
        return column(resolver.query(BookStore.Books.CONTENT_URI, new String[]{"title"}, selection, args, "title"), "title");
    }

    @Test
    public void booksWithAuthorsAndPublishersAreQueriedUpdatedAndDeleted() throws Exception {
        long zed = insert(BookStore.Authors.CONTENT_URI, "author", "Zed");
        long acme = insert(BookStore.Publishers.CONTENT_URI, "publisher", "Acme");
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "alpha.epub");
        assertTrue(file.createNewFile());
        long alpha = insert(BookStore.Books.CONTENT_URI, "title", "Alpha", "path", file.getPath(),
                "author_ids", "[" + zed + "]", "publisher_id", acme);
        for (String title : new String[]{"C", "E", "B", "D"}) {
            insert(BookStore.Books.CONTENT_URI, "title", title, "path", "/data/" + title);
        }

        Cursor cursor = resolver.query(BookStore.Books.getContentUri(alpha), null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertTrue(cursor.getString(cursor.getColumnIndex("authors")).contains("\"Zed\""));
        assertTrue(cursor.getString(cursor.getColumnIndex("publisher")).contains("\"Acme\""));

        cursor = resolver.query(BookStore.Books.CONTENT_URI, new String[]{"title"}, "exist equalTo ?",
                new String[]{"1"}, "title DESC limit 2 offset 1");
        assertEquals(asList("D", "C"), column(cursor, "title"));
        assertEquals(5, cursor.getExtras().getInt("result_count"));

        assertEquals(4, resolver.update(BookStore.Books.CONTENT_URI, values("exist", 0), "path beginsWith ?", new String[]{"/data/"}));
        assertEquals(asList("Alpha"), titles("exist equalTo ?", "1"));
        assertNull(resolver.query(BookStore.Books.CONTENT_URI, null, "title equalTo ?", new String[]{"Z"}, null));

        assertEquals(1, resolver.delete(BookStore.Books.getContentUri(alpha), null, null));
        assertFalse(file.exists());
        assertEquals(asList("B", "C", "D", "E"), titles(null));
        assertEquals(1, resolver.delete(BookStore.Authors.getContentUri(zed), null, null));
        assertEquals(1, resolver.delete(BookStore.Publishers.CONTENT_URI, "publisher equalTo ?", new String[]{"Acme"}));
    }

    @Test
    public void listMembersKeepTheirListAndMove() {
        long shelf = insert(BookStore.Books.BookLists.CONTENT_URI, "name", "Shelf");
        long other = insert(BookStore.Books.BookLists.CONTENT_URI, "name", "Other");
        long book = insert(BookStore.Books.CONTENT_URI, "title", "Member");
        ContentValues[] members = new ContentValues[130];
        for (int i = 0; i < members.length; i++) {
            members[i] = values("read_order", i + 1, "booklist_id", shelf, "book_id", book);
        }
        assertEquals(130, resolver.bulkInsert(BookStore.Books.BookLists.Members.getContentUri(shelf), members));
        insert(BookStore.Books.BookLists.Members.getContentUri(other), "book_id", book, "read_order", 1);

        Uri shelfMembers = BookStore.Books.BookLists.Members.getContentUri(shelf);
        Cursor cursor = resolver.query(shelfMembers, new String[]{"_id"}, null, null, "read_order");
        assertEquals(130, cursor.getCount());

        assertEquals(1, resolver.update(shelfMembers.buildUpon().appendPath("130").appendQueryParameter("move", "true").build(),
                values("read_order", 2), null, null));
        cursor = resolver.query(shelfMembers, new String[]{"_id"}, null, null, "read_order limit 3");
        assertEquals(asList("1", "130", "2"), column(cursor, "_id"));
        // without move the row is set on that member of that list
        ContentValues last = values("read_order", 500, "booklist_id", shelf, "book_id", book);
        assertEquals(0, resolver.update(BookStore.Books.BookLists.Members.getContentUri(other).buildUpon().appendPath("3").build(), last, null, null));
        assertEquals(1, resolver.update(shelfMembers.buildUpon().appendPath("3").build(), last, null, null));
        cursor = resolver.query(shelfMembers, new String[]{"_id"}, null, null, "read_order DESC limit 1");
        assertEquals(asList("3"), column(cursor, "_id"));

        assertEquals(130, resolver.delete(shelfMembers, "book_id equalTo ?", new String[]{"" + book}));
        assertEquals(1, resolver.query(BookStore.Books.BookLists.Members.getContentUri(other), null, null, null, null).getCount());
    }

    @Test
    public void groupsOrAndInsensitiveContainsReachAuthorsThroughTheLink() {
        long zed = insert(BookStore.Authors.CONTENT_URI, "author", "Zed");
        long alphonse = insert(BookStore.Authors.CONTENT_URI, "author", "ALPHONSE");
        insert(BookStore.Books.CONTENT_URI, "title", "Alpha Centauri", "author_ids", "[" + zed + "]");
        insert(BookStore.Books.CONTENT_URI, "title", "Missing", "author_ids", "[" + alphonse + "]");
        insert(BookStore.Books.CONTENT_URI, "title", "Gamma", "author_ids", "[" + zed + "," + alphonse + "]");
        insert(BookStore.Books.CONTENT_URI, "title", "Delta", "author_ids", "[" + zed + "]");
        resolver.update(BookStore.Books.CONTENT_URI, values("exist", 0), "title equalTo ?", new String[]{"Missing"});

        assertEquals(asList("Alpha Centauri", "Gamma"), titles(
                "exist equalTo ? beginGroup title contains ? insensitive or authors.author contains ? insensitive endGroup",
                "1", "alph", "alph"));
        assertEquals(asList(), titles("title contains ?", "alph"));
        assertEquals(asList("Delta"), titles("title beginsWith ? or title endsWith ?", "D", "xyz"));
    }

    @Test
    public void unknownOperatorIsSkippedButUnknownFieldThrows() {
        insert(BookStore.Books.CONTENT_URI, "title", "Here");
        insert(BookStore.Books.CONTENT_URI, "title", "Missing");
        resolver.update(BookStore.Books.CONTENT_URI, values("exist", 0), "title equalTo ?", new String[]{"Missing"});

        assertEquals(asList("Here"), titles("exist equalTo ? title LIKE ?", "1", "M%"));
        assertThrows(IllegalArgumentException.class, () -> titles("titel equalTo ?", "Here"));
    }
}
