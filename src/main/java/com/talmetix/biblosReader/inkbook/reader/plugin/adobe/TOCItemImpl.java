/*
 * Converts an SDK table-of-contents tree into reader TOCItem objects, copying the title, location
 * and children recursively when constructed. getLocation wraps the stored SDK location on each
 * call. Parceling writes the title, a wrapped location and the child list, in that order, and the
 * Parcel constructor reads them back in the same order. The location wrapper carries no fields, so
 * an item read back from a Parcel keeps its title and children but its location stays null.
 */
package com.talmetix.biblosReader.inkbook.reader.plugin.adobe;

import android.os.Parcel;
import android.os.Parcelable;

import com.talmetix.android.adobe.rmsdk.dpdoc.Location;

import java.util.ArrayList;

import org.geometerplus.fbreader.book.TOCItem;

public class TOCItemImpl extends TOCItem {
    public static final Parcelable.Creator<TOCItemImpl> CREATOR = new Parcelable.Creator<TOCItemImpl>() {
        @Override
        public TOCItemImpl createFromParcel(Parcel in) {
            return new TOCItemImpl(in);
        }

        @Override
        public TOCItemImpl[] newArray(int size) {
            return new TOCItemImpl[size];
        }
    };
    private String title = null;
    private Location location = null;
    /**
     * Starts empty so getChildCount and getChild work even when the source item was null.
     */
    private ArrayList<TOCItemImpl> tocItemImplList = new ArrayList<>();

    protected TOCItemImpl(Parcel in) {
        title = in.readString();
        // Skip the location wrapper written by writeToParcel; it carries no data
        in.readParcelable(LocationWrapper.class.getClassLoader());
        tocItemImplList = in.readArrayList(TOCItemImpl.class.getClassLoader());
        // readArrayList gives null when a null list was written; an empty list is put back so
        // child access stays usable.
        if (tocItemImplList == null) {
            tocItemImplList = new ArrayList<>();
        }
    }

    /**
     * A null source gives an item with null title, null location and no children.
     */
    public TOCItemImpl(com.talmetix.android.adobe.rmsdk.dpdoc.TOCItem tocItem) {
        if (tocItem != null) {
            title = tocItem.getTitle();

            if (tocItem.getLocation() != null) {
                location = tocItem.getLocation();
            }

            // Recursion depth follows the nesting depth of the table of contents.
            for (int i = 0; i < tocItem.getChildCount(); i++) {
                tocItemImplList.add(new TOCItemImpl(tocItem.getChild(i)));
            }
        }
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    @Override
    public org.geometerplus.fbreader.book.Location getLocation() {
        // Returns null when there is no location, otherwise a new wrapper on every call.
        return LocationWrapper.wrap(location);
    }

    @Override
    public int getChildCount() {
        return tocItemImplList.size();
    }

    @Override
    public TOCItem getChild(int index) {
        return tocItemImplList.get(index);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        // The order of these three writes must match the reads in the Parcel constructor.
        dest.writeParcelable(LocationWrapper.wrap(location), flags);
        dest.writeList(tocItemImplList);
    }


}
