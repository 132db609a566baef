/*
 * Wraps a list of MyData reminders so the list can travel as a Parcelable extra in an Intent.
 * writeToParcel writes the list as a typed list, and CREATOR rebuilds it through the private
 * constructor, which reads the items back with MyData.CREATOR in the same order.
 */
package com.pellalix.nativeaccess.LocalNotification;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class DataParcelable implements Parcelable {
    /**
     * Both constructors leave this as a non-null list.
     */
    public ArrayList<MyData> data;

    private DataParcelable(Parcel parcel) {
        if (data == null) {
            data = new ArrayList<>();
        }
        parcel.readTypedList(data, MyData.CREATOR);
    }

    public DataParcelable() {
        if (data == null) {
            data = new ArrayList<>();
        }
    }

    public static final Creator<DataParcelable> CREATOR = new Creator<DataParcelable>() {
        @Override
        public DataParcelable createFromParcel(Parcel parcel) {
            return new DataParcelable(parcel);
        }

        @Override
        public DataParcelable[] newArray(int size) {
            return new DataParcelable[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeTypedList(data);
    }
}
