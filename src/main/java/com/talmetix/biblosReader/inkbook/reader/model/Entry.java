/*
 * Holds one user mark in a book: a bookmark, highlight or annotation, identified by a UUID and
 * placed by start and end Location values. Each constructor fixes the type from its arguments.
 * update() reassigns the range and chooses Highlight or Annotation from the comment. Entries are
 * Parcelable so they can be passed between components, and they sort by UUID.
 */
package com.talmetix.biblosReader.inkbook.reader.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.Time;

import org.geometerplus.fbreader.book.Location;

public class Entry implements Parcelable, Comparable<Entry> {
    /**
     * Parcel factory that Android uses to rebuild entries through the Parcel constructor.
     */
    public static final Creator<Entry> CREATOR = new Creator<Entry>() {
        @Override
        public Entry createFromParcel(Parcel in) {
            return new Entry(in);
        }

        @Override
        public Entry[] newArray(int size) {
            return new Entry[size];
        }
    };
    private Time creationTime;
    private Type type;
    private Location location_start;
    private Location location_end;
    private String uuid;
    private String text;
    private String comment;

    /**
     * Fields must be read in the exact order writeToParcel writes them. creationTime is not
     * written, so entries rebuilt here have a null creation time.
     */
    protected Entry(Parcel in) {
        location_start = in.readParcelable(Location.class.getClassLoader());
        location_end = in.readParcelable(Location.class.getClassLoader());
        text = in.readString();
        comment = in.readString();
        uuid = in.readString();
        type = Type.values()[in.readInt()];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(location_start, flags);
        dest.writeParcelable(location_end, flags);
        dest.writeString(text);
        dest.writeString(comment);
        dest.writeString(uuid);
        // The type travels as its ordinal, so reordering the Type constants changes how existing
        // parcels decode.
        dest.writeInt(type.ordinal());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Orders entries by UUID string, so "a1" sorts before "b2". Entries with equal UUIDs compare
     * as 0 whatever their locations or text.
     */
    @Override
    public int compareTo(Entry o) {
        if (equals(o) == true) {
            return 0;
        }

        if (this.getUUID().equals(o.getUUID())) {
            return 0;
        }

        return this.getUUID().compareTo(o.getUUID());
    }

    public Entry(String uuid, Location l1, Location l2, String text, String comment, Time creationTime) {
        this.type = Type.Annotation;
        this.uuid = uuid;
        this.location_start = l1;
        this.location_end = l2;
        this.text = text;
        this.comment = comment;
        this.creationTime = creationTime;
    }

    public Entry(String uuid, Location l1, Location l2, String text, Time creationTime) {
        this.type = Type.Highlight;
        this.uuid = uuid;
        this.location_start = l1;
        this.location_end = l2;
        this.text = text;
        this.creationTime = creationTime;
    }

    /**
     * The bookmark form leaves location_end and comment null; AnnotationsUtil uses the start
     * location for both ends.
     */
    public Entry(String uuid, Location l, String text, Time creationTime) {
        this.type = Type.Bookmark;
        this.uuid = uuid;
        this.location_start = l;
        this.creationTime = creationTime;
        this.text = text;
    }

    public String getUUID() {
        return this.uuid;
    }

    public Time getCreationTime() {
        return this.creationTime;
    }

    public Location getLocationStart() {
        return this.location_start;
    }

    public Location getLocationEnd() {
        return this.location_end;
    }

    public Entry.Type getType() {
        return this.type;
    }

    public String getText() {
        return this.text;
    }

    public String getComment() {
        return this.comment;
    }

    /**
     * The type follows the comment: null or empty gives Highlight, anything else gives Annotation.
     * An updated bookmark therefore stops being a Bookmark.
     */
    public void update(Location start, Location end, String text, String annotation) {
        this.location_start = start;
        this.location_end = end;
        this.text = text;
        this.comment = annotation;
        if (TextUtils.isEmpty(annotation)) {
            this.type = Type.Highlight;
        } else {
            this.type = Type.Annotation;
        }
    }

    /**
     * The ordinals of these constants are what parcels store.
     */
    public enum Type {
        Bookmark,
        Annotation,
        Highlight
    }
}
