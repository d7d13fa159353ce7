/*
 * Adapts an SDK Location to the reader's Location interface, passing page position, bookmark,
 * ordering and equality through to the wrapped object. Static helpers turn a reader Location back
 * into an SDK one by its bookmark, wrap null as null, and test whether a location lies inside an
 * inclusive range. Parceling writes and reads no fields, so an instance rebuilt from a Parcel
 * holds no location.
 */
package com.talmetix.biblosReader.inkbook.reader.plugin.adobe;

import android.os.Parcel;
import android.os.Parcelable;

import com.talmetix.android.adobe.rmsdk.dpdoc.Document;
import com.talmetix.android.adobe.rmsdk.dpdoc.Location;

public class LocationWrapper implements org.geometerplus.fbreader.book.Location {
    public static final Parcelable.Creator<LocationWrapper> CREATOR = new Parcelable.Creator<LocationWrapper>() {
        @Override
        public LocationWrapper createFromParcel(Parcel in) {
            return new LocationWrapper(in);
        }

        @Override
        public LocationWrapper[] newArray(int size) {
            return new LocationWrapper[size];
        }
    };
    private Location location;

    private LocationWrapper(Location location) {
        this.location = location;
    }

    /**
     * Resolves any reader Location, wrapped or not, through its bookmark string in the given
     * document; a null location returns null without calling the document.
     */
    public static Location toLocation(Document document, org.geometerplus.fbreader.book.Location location) {
        if (location != null) {
            return document.getLocationFromBookmark(location.getBookmark());
        }

        return null;
    }

    public Location getLocation() {
        return location;
    }

    public static LocationWrapper wrap(Location location) {
        return (location != null) ? new LocationWrapper(location) : null;
    }

    /**
     * Both ends are inclusive: a location equal to the start gives startCompare 0 and one equal to
     * the end gives endCompare 0, and both still count as inside. Any null argument gives false.
     */
    public static boolean contains(Location locationStart, Location locationEnd, Location location) {
        if (locationStart == null || locationEnd == null || location == null) {
            return false;
        }

        int startCompare = location.compareTo(locationStart);
        int endCompare = location.compareTo(locationEnd);

        return startCompare >= 0 && endCompare <= 0;
    }

    protected LocationWrapper(Parcel in) {
    }

    @Override
    public double getPage() {
        return location.getPagePosition();
    }

    @Override
    public String getBookmark() {
        return location.getBookmark();
    }

    @Override
    public int compareTo(org.geometerplus.fbreader.book.Location loc) {
        if (loc instanceof LocationWrapper) {
            return location.compareTo(((LocationWrapper) loc).location);
        } else {
            // A Location of another type gets the fixed negative result -2, so this wrapper orders
            // before it.
            return -2;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof LocationWrapper) {
            return location.equals(((LocationWrapper) obj).location);
        }
        // For non-wrappers this falls back to Object's reference equality.
        return super.equals(obj);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }


}
