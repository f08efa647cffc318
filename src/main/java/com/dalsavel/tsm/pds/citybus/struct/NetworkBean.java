/*
 * Describes one service location: address, coordinate, name, phone, service time and business
 * type. Only address, coordinate, networkName and serviceTime are written to and read from a
 * Parcel, in that order. As a result, phone and businessType come back null after a round trip.
 */
package com.dalsavel.tsm.pds.citybus.struct;

import android.os.Parcel;
import android.os.Parcelable;

public class NetworkBean  implements Parcelable {

    public  String address;
    public  String coordinate;
    public  String networkName;
    /**
     * Typed Object rather than String, and left out of the parcel.
     */
    public Object phone;
    public  String serviceTime;
    public  String businessType;

    public NetworkBean() {
    }

    protected NetworkBean(Parcel in) {
        address = in.readString();
        coordinate = in.readString();
        networkName = in.readString();
        serviceTime = in.readString();
    }

    public static final Creator<NetworkBean> CREATOR = new Creator<NetworkBean>() {
        @Override
        public NetworkBean createFromParcel(Parcel in) {
            return new NetworkBean(in);
        }

        @Override
        public NetworkBean[] newArray(int size) {
            return new NetworkBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address);
        dest.writeString(coordinate);
        dest.writeString(networkName);
        dest.writeString(serviceTime);
    }
}
