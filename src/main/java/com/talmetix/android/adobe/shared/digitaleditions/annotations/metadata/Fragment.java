/*
 * Parcels a fragment's start attribute, end attribute and text as three plain strings.
 */
package com.talmetix.android.adobe.shared.digitaleditions.annotations.metadata;

import android.os.Parcel;
import android.os.Parcelable;

public class Fragment implements Parcelable {
    public String attribute_start;
    public String attribute_end;

    public String text;

    public Fragment() {}

    protected Fragment(Parcel in) {
        // Fields must be read in the same order writeToParcel writes them (start, end, text),
        // because a parcel is read by position. Any of the three may be null and comes back as
        // null.
        attribute_start = in.readString();
        attribute_end = in.readString();
        text = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(attribute_start);
        dest.writeString(attribute_end);
        dest.writeString(text);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Fragment> CREATOR = new Creator<Fragment>() {
        @Override
        public Fragment createFromParcel(Parcel in) {
            return new Fragment(in);
        }

        @Override
        public Fragment[] newArray(int size) {
            return new Fragment[size];
        }
    };
}
