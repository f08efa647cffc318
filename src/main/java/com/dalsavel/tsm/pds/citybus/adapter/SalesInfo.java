/*
 * Describes one sales point by coordinates, name, address and phone. It is Parcelable so it can
 * travel in Intents or Bundles, and its fields are written and read back in one fixed order.
 */
package com.dalsavel.tsm.pds.citybus.adapter;

import android.os.Parcel;
import android.os.Parcelable;

public class SalesInfo  implements Parcelable {
    public double longitude;
    public double latitude;
    public String title;
    public String location;
    public String phone;

    /**
     * Leaves both coordinates at 0.0 and the strings null until fields are set.
     */
    public SalesInfo() {
    }

    public SalesInfo(double longitude, double latitude, String title, String location, String phone) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.title = title;
        this.location = location;
        this.phone = phone;
    }

    /**
     * Reads two doubles, then three strings, mirroring writeToParcel. Swapping longitude and
     * latitude in only one of the two places would silently exchange the coordinates.
     */
    protected SalesInfo(Parcel in) {
        longitude = in.readDouble();
        latitude = in.readDouble();
        title = in.readString();
        location = in.readString();
        phone = in.readString();
    }

    public static final Creator<SalesInfo> CREATOR = new Creator<SalesInfo>() {
        @Override
        public SalesInfo createFromParcel(Parcel in) {
            return new SalesInfo(in);
        }

        @Override
        public SalesInfo[] newArray(int size) {
            return new SalesInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(longitude);
        dest.writeDouble(latitude);
        dest.writeString(title);
        dest.writeString(location);
        dest.writeString(phone);
    }
}
