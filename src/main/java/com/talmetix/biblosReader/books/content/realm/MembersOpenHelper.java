/*
 * Serves Member objects as rows. Each Member links one Book to one BookList, with a read_order
 * position. Insert and update both look up the two links by id. moveTo renumbers the members of a
 * list after moving one of them, and stamps the list's date_modified.
 */
package com.talmetix.biblosReader.books.content.realm;

import android.content.ContentValues;

import com.talmetix.biblosReader.books.content.JsonWriterHelper;
import com.talmetix.biblosReader.books.content.realm.metadata.Book;
import com.talmetix.biblosReader.books.content.realm.metadata.BookList;
import com.talmetix.biblosReader.books.content.realm.metadata.Member;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

public class MembersOpenHelper extends AbstractOpenHelper<Member> {

    /*package*/ MembersOpenHelper(Realm realm) {
        super(realm);
    }

    @Override
    protected Class<Member> getGenericClass() {
        return Member.class;
    }

    @Override
    protected Object getValue(Member item, String column) {
        if (column.equals("_id")) {
            return item.realmGet$_id();
        } else if (column.equals("read_order")) {
            return item.realmGet$read_order();
        } else if (column.equals("book_id")) {
            // Reads through the linked Book and BookList, so a member whose link is empty cannot
            // be read for book_id or booklist_id.
            return item.realmGet$book().realmGet$_id();
        } else if (column.equals("booklist_id")) {
            return item.realmGet$book_list().realmGet$_id();
        } else if (column.equals("book")) {
            return JsonWriterHelper.writeObject(item.realmGet$book());
        }
        return null;
    }

    @Override
    protected void onInsert(Member item, String s, ContentValues contentValues) {
        // Insert and update both set all three fields, so an update must supply every value.
        onUpdate(item, contentValues);
    }

    @Override
    protected void onUpdate(Member item, ContentValues contentValues) {
        item.realmSet$read_order(contentValues.getAsLong("read_order"));
        // An id with no matching Book or BookList leaves that link null.
        item.realmSet$book(getWritableDatabase().where(Book.class).equalTo("_id",contentValues.getAsLong("book_id")).findFirst());
        item.realmSet$book_list(getWritableDatabase().where(BookList.class).equalTo("_id",contentValues.getAsLong("booklist_id")).findFirst());
    }

    /**
     * newPosition is 1-based. Values of 1 or less move the member to the front, and a position
     * past the end makes the list insert throw, which cancels the transaction. The method always
     * returns 1.
     */
    public int moveTo(Long listId, Long id, Long newPosition) {
        getWritableDatabase().beginTransaction();
        try {
        RealmResults<Member> list = getWritableDatabase().where(Member.class)
                .equalTo("book_list._id", listId)
                .sort("read_order", Sort.ASCENDING)
                .findAll();

        List<Member> updateList = new ArrayList<>();


        // Index of the moved member within updateList; it stays -1 when id is not in the list, and
        // then the members are only renumbered in their current order.
        int viewList = -1;
        for (Member member : list) {
            updateList.add(member);
            if (member.realmGet$_id().equals(id)) {
                viewList = updateList.size() - 1;
            }
        }
        if (viewList != -1) {
            Member member = updateList.remove(viewList);
            // For example, orders A,B,C,D with D moved to 2: D is removed from index 3 and
            // inserted at index 1, giving A,D,B,C.
            updateList.add(Math.max(0, newPosition.intValue() - 1), member);
        }
        // Finds each member's index in the reordered list and stores index + 1 as its read_order,
        // so orders run 1 to n with no gaps.
        for (Member member : list) {
            for (int index = 0; index < updateList.size(); index++) {
                Member item = updateList.get(index);
                if (member.realmGet$_id().equals(item.realmGet$_id())) {
                    item.realmSet$read_order(new Long(index + 1));
                    break;
                }
            }
        }

        // Stamps the list as modified; this fails if no BookList has listId, which also cancels
        // the transaction.
        getWritableDatabase().where(BookList.class).equalTo("_id", listId).findFirst().realmSet$date_modified(System.currentTimeMillis());
        } catch (RuntimeException e) {
            getWritableDatabase().cancelTransaction();
            throw e;
        }

        // Commit comes after the try, so it only runs when every step above succeeded.
        getWritableDatabase().commitTransaction();
        return 1;
    }

    @Override
    public String[] getDefaultProjection() {
        return new String[]{
                "_id",
                "book_id",
                "booklist_id",
                "read_order"
        };
    }
}
