/*
 * Parcels a publication's identyfier, creator and title, each flattened to its value string and
 * rebuilt as a new wrapper on read. The three strings are written and read in the same fixed
 * order.
 */
package com.talmetix.android.adobe.shared.digitaleditions.annotations.metadata;

import android.os.Parcel;
import android.os.Parcelable;

import com.talmetix.android.midiapolis.shared.opds.metadata.dc.DC_Creator;
import com.talmetix.android.midiapolis.shared.opds.metadata.dc.DC_Identyfier;
import com.talmetix.android.midiapolis.shared.opds.metadata.dc.DC_Title;

public class Publication implements Parcelable {

    public DC_Identyfier identyfier;

    public DC_Creator creator;

    public DC_Title title;

    public Publication() {}

    protected Publication(Parcel in) {
        // A null string leaves the matching field null rather than creating a wrapper.
        String value = in.readString();
        if (value != null) {
            this.identyfier = new DC_Identyfier();
            this.identyfier.value = value;
        }

        value = in.readString();
        if (value != null) {
            this.creator = new DC_Creator();
            this.creator.value = value;
        }

        value = in.readString();
        if (value != null) {
            this.title = new DC_Title();
            this.title.value = value;
        }

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null wrapper is written as a null string so every position is still filled. A wrapper
        // whose value is null also writes null, so after a round trip that field comes back as
        // null, not as an empty wrapper.
        if (identyfier != null)
            dest.writeString(identyfier.value);
        else
            dest.writeString(null);

        if (creator != null)
            dest.writeString(creator.value);
        else
            dest.writeString(null);

        if (title != null)
            dest.writeString(title.value);
        else
            dest.writeString(null);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Publication> CREATOR = new Creator<Publication>() {
        @Override
        public Publication createFromParcel(Parcel in) {
            return new Publication(in);
        }

        @Override
        public Publication[] newArray(int size) {
            return new Publication[size];
        }
    };
}
