package com.talmetix.android.providers.shared.metadata;

import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * One record as key-value strings: a cursor row, a JSON object (nested values kept as their JSON
 * text) or a parcel. Typed getters parse the strings and give null for an absent or empty value.
 */
public class BaseObject implements Parcelable {
    protected Map<String, String> data = new HashMap<>();

    public BaseObject() {
    }

    public BaseObject(JSONObject object) {
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            data.put(key, object.isNull(key) ? null : object.opt(key).toString());
        }
    }

    public BaseObject(Cursor cursor) {
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            data.put(cursor.getColumnName(i), cursor.isNull(i) ? null : cursor.getString(i));
        }
    }

    protected BaseObject(Parcel parcel) {
        int size = parcel.readInt();
        for (int i = 0; i < size; i++) {
            data.put(parcel.readString(), parcel.readString());
        }
    }

    public Long getID() {
        return getLong("_id");
    }

    public Long getLong(String key) {
        String value = data.get(key);
        return TextUtils.isEmpty(value) ? null : Long.valueOf(value);
    }

    public Integer getInteger(String key) {
        String value = data.get(key);
        return TextUtils.isEmpty(value) ? null : Integer.valueOf(value);
    }

    public Double getDouble(String key) {
        String value = data.get(key);
        return TextUtils.isEmpty(value) ? null : Double.valueOf(value);
    }

    public Uri getUri(String key) {
        String value = data.get(key);
        return TextUtils.isEmpty(value) ? null : Uri.parse(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(data.size());
        for (Map.Entry<String, String> entry : data.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }
}
