/*
 * Carries one annotation across Android parcels: its target, content, identyfier, creator, title
 * and date. writeToParcel and the Parcel constructor must keep the same order, which is two nested
 * parcelables followed by four strings, any of which may be null. Each wrapper is flattened to its
 * value string, and the date to its millisecond count. On read, each wrapper is rebuilt as a new
 * object.
 */
package com.talmetix.android.adobe.shared.digitaleditions.annotations.metadata;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.Time;

import com.talmetix.android.midiapolis.shared.opds.metadata.dc.DC_Creator;
import com.talmetix.android.midiapolis.shared.opds.metadata.dc.DC_Date;
import com.talmetix.android.midiapolis.shared.opds.metadata.dc.DC_Identyfier;
import com.talmetix.android.midiapolis.shared.opds.metadata.dc.DC_Title;

public class Annotation implements Parcelable {

    public DC_Identyfier identyfier;

    public Target target;

    public Content content;

    public DC_Creator creator;

    public DC_Title title;

    public DC_Date date;

    public Annotation() {
    }

    protected Annotation(Parcel in) {
        target = in.readParcelable(Target.class.getClassLoader());
        content = in.readParcelable(Content.class.getClassLoader());

        // A null string means the wrapper was absent or held no value, so the field stays null
        // rather than holding an empty wrapper.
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

        value = in.readString();
        if (value != null) {
            this.date = new DC_Date();
            // The date travels as a decimal millisecond string: for example, "42" is parsed to 42L
            // and set on a fresh Time.
            this.date.value = new Time();
            this.date.value.set(Long.parseLong(value));
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(target, flags);
        dest.writeParcelable(content, flags);
        // Each of the four strings is always written, as null when missing, so the reader's
        // positional order never shifts.
        if (identyfier != null && identyfier.value != null)
            dest.writeString(identyfier.value);
        else
            dest.writeString(null);

        if (creator != null && creator.value != null)
            dest.writeString(creator.value);
        else
            dest.writeString(null);

        if (title != null && title.value != null)
            dest.writeString(title.value);
        else
            dest.writeString(null);

        // toMillis(false) converts the Time to epoch milliseconds, the form the constructor parses
        // back.
        if (date != null && date.value != null)
            dest.writeString(String.valueOf(date.value.toMillis(false)));
        else
            dest.writeString(null);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Annotation> CREATOR = new Creator<Annotation>() {
        @Override
        public Annotation createFromParcel(Parcel in) {
            return new Annotation(in);
        }

        @Override
        public Annotation[] newArray(int size) {
            return new Annotation[size];
        }
    };
}
