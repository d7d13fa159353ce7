/*
 * Serves Book objects as rows with 24 columns. Author and publisher links are written out through
 * JsonWriterHelper. On insert, publisher and authors are looked up in the same Realm, using the
 * ids given as publisher_id and as a JSON array in author_ids. Deleting a book also deletes the
 * file at its stored path. Updates change only a fixed set of fields, and date_modified is always
 * refreshed.
 */
package com.talmetix.biblosReader.books.content.realm;

import android.content.ContentValues;
import android.text.TextUtils;

import com.talmetix.biblosReader.books.content.JsonWriterHelper;
import com.talmetix.biblosReader.books.content.realm.metadata.Author;
import com.talmetix.biblosReader.books.content.realm.metadata.Book;
import com.talmetix.biblosReader.books.content.realm.metadata.Publisher;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;

public class BooksOpenHelper extends AbstractOpenHelper<Book> {
    public static final String TAG = BooksOpenHelper.class.getSimpleName();

    @Override
    protected Class<Book> getGenericClass() {
        return Book.class;
    }

    /*package*/ BooksOpenHelper(Realm realm) {
        super(realm);
    }

    @Override
    protected Object getValue(Book item, String column) {

        if (column.equals("_id")) {
            return item.realmGet$_id();
        } else if (column.equals("title")) {
            return item.realmGet$title();
        } else if (column.equals("identifier")) {
            return item.realmGet$identifier();
        } else if (column.equals("path")) {
            return item.realmGet$path();
        } else if (column.equals("book_key")) {
            return item.realmGet$book_key();
        } else if (column.equals("type")) {
            return item.realmGet$type();
        } else if (column.equals("format")) {
            return item.realmGet$format();
        } else if (column.equals("language")) {
            return item.realmGet$language();
        } else if (column.equals("description")) {
            return item.realmGet$description();
        } else if (column.equals("author_ids")) {
            // author_ids and authors are both built from the linked authors list, as ids and as
            // full objects.
            return JsonWriterHelper.writeArrayIDs(item.realmGet$authors());
        } else if (column.equals("authors")) {
            return JsonWriterHelper.writeArray(item.realmGet$authors());
        } else if (column.equals("publisher_id")) {
            // A book with no publisher gives null instead of reading through a missing link.
            if (item.realmGet$publisher() == null) {
                return null;
            } else {
                return item.realmGet$publisher().realmGet$_id();
            }
        } else if (column.equals("publisher")) {
            return JsonWriterHelper.writeObject(item.realmGet$publisher());
        } else if (column.equals("number_of_pages")) {
            return item.realmGet$number_of_pages();
        } else if (column.equals("date_modified")) {
            return item.realmGet$date_modified();
        } else if (column.equals("date_added")) {
            return item.realmGet$date_added();
        } else if (column.equals("exist")) {
            return item.realmGet$exist();
        } else if (column.equals("isbn")) {
            return item.realmGet$isbn();
        } else if (column.equals("bookmark_location")) {
            return item.realmGet$bookmark_location();
        } else if (column.equals("bookmark_page")) {
            return item.realmGet$bookmark_page();
        } else if (column.equals("category")) {
            return item.realmGet$category();
        } else if (column.equals("tags")) {
            return item.realmGet$tags();
        } else if (column.equals("authors_key")) {
            return item.realmGet$authors_key();
        } else if (column.equals("hash")) {
            return item.realmGet$hash();
        }

        return null;
    }

    @Override
    protected void onDetete(Book item) {
        // The file is removed before the object; the result of File.delete is ignored, so a
        // missing file does not stop the delete.
        File file = new File(item.realmGet$path());
        file.delete();
        super.onDetete(item);
    }

    @Override
    protected void onInsert(Book item, String s, ContentValues contentValues) {
        item.realmSet$identifier(contentValues.getAsString("identifier"));
        item.realmSet$format(contentValues.getAsString("format"));
        item.realmSet$language(contentValues.getAsString("language"));
        item.realmSet$title(contentValues.getAsString("title"));
        item.realmSet$description(contentValues.getAsString("description"));
        item.realmSet$date_added(contentValues.getAsLong("date_added"));
        item.realmSet$date_modified(contentValues.getAsLong("date_modified"));
        item.realmSet$path(contentValues.getAsString("path"));
        item.realmSet$number_of_pages(contentValues.getAsInteger("number_of_pages"));
        item.realmSet$isbn(contentValues.getAsString("isbn"));
        item.realmSet$type(contentValues.getAsString("type"));
        item.realmSet$book_key(contentValues.getAsString("book_key"));
        // exist is always set to 1 on insert, whatever the values hold.
        item.realmSet$exist(1);
        item.realmSet$authors_key(contentValues.getAsString("authors_key"));
        item.realmSet$hash(contentValues.getAsString("hash"));
        item.realmSet$bookmark_page(contentValues.getAsDouble("bookmark_page"));
        item.realmSet$bookmark_location(contentValues.getAsString("bookmark_location"));

        final Long publisherID = contentValues.getAsLong("publisher_id");
        if (publisherID != null) {
            // findFirst yields null when no Publisher has that id, which leaves the link empty.
            item.realmSet$publisher(getWritableDatabase().where(Publisher.class).equalTo("_id",publisherID).findFirst());
        }

        // Expected to be a JSON array of Author ids, such as "[3,7]"; an empty or missing string
        // leaves the authors list unset.
        String authors = contentValues.getAsString("author_ids");
        if (!TextUtils.isEmpty(authors)) {
            try {
                JSONArray jsonAuthors = new JSONArray(authors);
                // Without this early return, an empty array would reach findAll with no conditions
                // and link every author.
                if (jsonAuthors.length() == 0) {
                    item.realmSet$authors(new RealmList<Author>());
                    return;
                }
                RealmQuery<Author> authorQuery =  getWritableDatabase().where(Author.class);
                for (int index = 0; index < jsonAuthors.length(); index++) {
                    // Chains the ids with or, so [3,7,9] becomes _id==3 or _id==7 or _id==9.
                    authorQuery = authorQuery.equalTo("_id", Long.valueOf(jsonAuthors.getLong(index)));
                    if (index < jsonAuthors.length() -1 ) {
                        authorQuery = authorQuery.or();
                    }
                }
                // Ids with no matching Author are dropped, and the list order comes from the query
                // results, not from the array.
                RealmResults<Author> results = authorQuery.findAll();
                RealmList<Author> realmAuthorList = new RealmList<>();
                for (Author author : results) {
                    realmAuthorList.add(author);
                }
                item.realmSet$authors(realmAuthorList);
            } catch (JSONException e) {
                // On malformed JSON the trace is printed, authors stay unset, and the insert still
                // commits.
                e.printStackTrace();
            }
        }

    }

    @Override
    protected void onUpdate(Book item, ContentValues contentValues) {
        // date_modified is refreshed on every update, using the current time when no value is
        // supplied.
        if (contentValues.containsKey("date_modified")) {
            item.realmSet$date_modified(contentValues.getAsLong("date_modified"));
        } else {
            item.realmSet$date_modified(System.currentTimeMillis());
        }

        // The remaining fields change only when their key is present; keys not checked here, such
        // as title, are ignored.
        if (contentValues.containsKey("exist")) {
            item.realmSet$exist(contentValues.getAsInteger("exist"));
        }
        if (contentValues.containsKey("bookmark_location")){
            item.realmSet$bookmark_location(contentValues.getAsString("bookmark_location"));
        }
        if (contentValues.containsKey("bookmark_page")) {
            item.realmSet$bookmark_page(contentValues.getAsDouble("bookmark_page"));
        }
        if (contentValues.containsKey("category")) {
            item.realmSet$category(contentValues.getAsString("category"));
        }
        if (contentValues.containsKey("tags")) {
            item.realmSet$tags(contentValues.getAsString("tags"));
        }
        if (contentValues.containsKey("number_of_pages")) {
            item.realmSet$number_of_pages(contentValues.getAsInteger("number_of_pages"));
        }
        if (contentValues.containsKey("path")) {
            item.realmSet$path(contentValues.getAsString("path"));
        }
        if (contentValues.containsKey("hash")) {
            item.realmSet$hash(contentValues.getAsString("hash"));
        }
    }

    @Override
    public String[] getDefaultProjection() {
        return new String[]{
                "_id",
                "path",
                "author_ids",
                "authors",
                "book_key",
                "date_added",
                "date_modified",
                "description",
                "format",
                "identifier",
                "isbn",
                "language",
                "number_of_pages",
                "publisher_id",
                "publisher",
                "title",
                "type",
                "bookmark_location",
                "bookmark_page",
                "tags",
                "category",
                "exist",
                "authors_key",
                "hash"
        };
    }
}
