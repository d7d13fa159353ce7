/*
 * Parcels an annotation target, which holds a single fragment.
 */
package com.talmetix.android.adobe.shared.digitaleditions.annotations.metadata;

import android.os.Parcel;
import android.os.Parcelable;

public class Target implements Parcelable {
    public Fragment fragment;

    public Target() {}

    protected Target(Parcel in) {
        // readParcelable uses the class name stored by writeParcelable, together with the Fragment
        // class loader, to find the creator. A null fragment round-trips as null.
        fragment = in.readParcelable(Fragment.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(fragment, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Target> CREATOR = new Creator<Target>() {
        @Override
        public Target createFromParcel(Parcel in) {
            return new Target(in);
        }

        @Override
        public Target[] newArray(int size) {
            return new Target[size];
        }
    };
}
