/*
 * Parcels an annotation's text and date as two strings in a fixed order. The date is turned into
 * an epoch millisecond string on write and parsed back into a Time on read.
 */
package com.talmetix.android.adobe.shared.digitaleditions.annotations.metadata;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.Time;

import com.talmetix.android.midiapolis.shared.opds.metadata.dc.DC_Date;

public class Content implements Parcelable {

    public String text;

    public DC_Date date;

    public Content() {
    }

    protected Content(Parcel in) {
        text = in.readString();

        // A null string means no date was written, because either the wrapper or its Time was
        // missing, so date stays null.
        String value = in.readString();
        if (value != null) {
            this.date = new DC_Date();
            this.date.value = new Time();
            this.date.value.set(Long.parseLong(value));
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);

        // toMillis(false) gives the millisecond count that Long.parseLong reads back in the
        // constructor.
        if (date != null && date.value != null)
            dest.writeString(String.valueOf(date.value.toMillis(false)));
        else
            dest.writeString(null);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Content> CREATOR = new Creator<Content>() {
        @Override
        public Content createFromParcel(Parcel in) {
            return new Content(in);
        }

        @Override
        public Content[] newArray(int size) {
            return new Content[size];
        }
    };
}
