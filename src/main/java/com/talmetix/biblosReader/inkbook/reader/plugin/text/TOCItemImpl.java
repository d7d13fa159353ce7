/*
 * Builds a parcelable copy of a text book's contents tree. The tree constructor copies each
 * TOCTree node recursively, turning its reference into a bookmark string for the start of the
 * referenced paragraph. The Parcel constructor and writeToParcel read and write the same three
 * fields in the same order. getLocation parses the bookmark back into a position wrapper.
 */
package com.talmetix.biblosReader.inkbook.reader.plugin.text;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.geometerplus.fbreader.book.Location;
import org.geometerplus.fbreader.book.TOCItem;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;

/**
 * Parcelable table-of-contents node copied from a TOCTree. It keeps the title, a bookmark string
 * and its child nodes, and getLocation gives the bookmark's location.
 */
public class TOCItemImpl extends TOCItem {

    public static final Parcelable.Creator<TOCItemImpl> CREATOR = new Parcelable.Creator<TOCItemImpl>() {
        @Override
        public TOCItemImpl createFromParcel(Parcel parcel) {
            return new TOCItemImpl(parcel);
        }

        @Override
        public TOCItemImpl[] newArray(int i) {
            return new TOCItemImpl[i];
        }
    };

    private String title = null;
    private String bookmark = null;
    private ArrayList<TOCItemImpl> tocItemImplList = new ArrayList<TOCItemImpl>();

    @Override
    public Location getLocation() {
        // A node without a reference has no bookmark, so getPosition returns null and wrap then
        // returns null too.
        return ZLTextPositionWrapper.wrap(ZLTextPositionWrapper.getPosition(bookmark));
    }

    protected TOCItemImpl(Parcel in) {
        title = in.readString();
        bookmark = in.readString();
        // readArrayList uses this class loader to rebuild nested items. The null check keeps the
        // child list non-null for getChildCount and getChild.
        tocItemImplList = in.readArrayList(TOCItemImpl.class.getClassLoader());
        if (tocItemImplList == null) {
            tocItemImplList = new ArrayList<TOCItemImpl>();
        }
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public int getChildCount() {
        return tocItemImplList.size();
    }

    @Override
    public TOCItem getChild(int i) {
        return tocItemImplList.get(i);
    }

    public TOCItemImpl(TOCTree tocTree) {
        if (tocTree != null) {
            title = tocTree.getText();

            if (tocTree.getReference() != null) {
                // Only the paragraph index survives, with element and character indices set to
                // zero: paragraph 12 becomes "loc#(12,0,0)".
                bookmark = ZLTextPositionWrapper.wrap(new ZLTextFixedPosition(tocTree.getReference().ParagraphIndex, 0, 0)).getBookmark();
            }

            // Copies the whole subtree eagerly. A null tree leaves an item with a null title, a
            // null bookmark and no children.
            for (int i = 0; i < tocTree.subtrees().size(); i++) {
                tocItemImplList.add(new TOCItemImpl(tocTree.subtrees().get(i)));
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order title, bookmark, children must match the read order in the Parcel constructor.
        dest.writeString(title);
        dest.writeString(bookmark);
        dest.writeList(tocItemImplList);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
