/*
 * Holds one service-record line as seven strings: cardType, pName, pNo, serial, status, time and
 * serviceType. It parcels all seven in one fixed order, and the Parcel constructor reads them back
 * in that same order, so both sides must change together.
 */
package com.dalsavel.tsm.pds.citybus.struct;

import android.os.Parcel;
import android.os.Parcelable;

public class ServiceRecordlistBean  implements Parcelable{

    public String cardType;
    public String pName;
    public String pNo;
    public String serial;
    public String status;
    public String time;
    public String serviceType;

    /**
     * Produces an entry with every field null.
     */
    public ServiceRecordlistBean() {
    }

    protected ServiceRecordlistBean(Parcel in) {
        cardType = in.readString();
        pName = in.readString();
        pNo = in.readString();
        serial = in.readString();
        status = in.readString();
        time = in.readString();
        serviceType = in.readString();
    }

    public static final Creator<ServiceRecordlistBean> CREATOR = new Creator<ServiceRecordlistBean>() {
        @Override
        public ServiceRecordlistBean createFromParcel(Parcel in) {
            return new ServiceRecordlistBean(in);
        }

        @Override
        public ServiceRecordlistBean[] newArray(int size) {
            return new ServiceRecordlistBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A null field is written and read back as null rather than as an empty string.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cardType);
        dest.writeString(pName);
        dest.writeString(pNo);
        dest.writeString(serial);
        dest.writeString(status);
        dest.writeString(time);
        dest.writeString(serviceType);
    }
}
