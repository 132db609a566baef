/*
 * Holds one local notification reminder and carries it two ways: as a Parcel, written and read
 * field by field in a fixed order, and through Java serialization.
 */
package com.pellalix.nativeaccess.LocalNotification;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One reminder: type is "once", "everyDay", "everyWeek" or "test"; timestamp is in milliseconds.
 * Parcelable to travel in DataParcelable, Serializable to be saved by LocalNotificationServer.
 */
public class MyData implements Parcelable, Serializable {
    /**
     * Fixed, so serialized reminders keep deserializing as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    public String title;
    public String body;
    public String type;
    public String pacageName;
    public long timestamp;

    public MyData(String title, String body, String type, long timestamp, String pacageName) {
        this.title = title;
        this.body = body;
        this.type = type;
        this.timestamp = timestamp;
        this.pacageName = pacageName;
    }

    /**
     * Java evaluates the arguments left to right, so the reads follow writeToParcel's order:
     * title, body, type, timestamp, pacageName; reordering either side shifts every field.
     */
    private MyData(Parcel parcel) {
        this(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readLong(), parcel.readString());
    }

    public static final Creator<MyData> CREATOR = new Creator<MyData>() {
        @Override
        public MyData createFromParcel(Parcel parcel) {
            return new MyData(parcel);
        }

        @Override
        public MyData[] newArray(int size) {
            return new MyData[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no flags to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(title);
        parcel.writeString(body);
        parcel.writeString(type);
        parcel.writeLong(timestamp);
        parcel.writeString(pacageName);
    }
}
