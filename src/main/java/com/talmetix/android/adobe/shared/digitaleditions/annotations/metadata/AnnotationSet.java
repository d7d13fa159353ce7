/*
 * Parcels a publication together with its list of annotations. The publication is written first
 * and the list second, the same order in which the constructor reads them.
 */
package com.talmetix.android.adobe.shared.digitaleditions.annotations.metadata;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AnnotationSet implements Parcelable {
        public Publication publication;
        public List<Annotation> annotations;

    public AnnotationSet() {}

    protected AnnotationSet(Parcel in) {
        publication = in.readParcelable(Publication.class.getClassLoader());
        // A typed list stores no class names, so each element is rebuilt through
        // Annotation.CREATOR. A null list is written as a marker and read back as null.
        annotations = in.createTypedArrayList(Annotation.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(publication, flags);
        dest.writeTypedList(annotations);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AnnotationSet> CREATOR = new Creator<AnnotationSet>() {
        @Override
        public AnnotationSet createFromParcel(Parcel in) {
            return new AnnotationSet(in);
        }

        @Override
        public AnnotationSet[] newArray(int size) {
            return new AnnotationSet[size];
        }
    };
}
