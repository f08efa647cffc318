/*
 * Holds a reply with a request code, status, message and a list of AdvertInfosBean entries.
 * Parceling keeps only the three strings, in reqCode, respStatus, respMsg order, and drops
 * advertInfo, so the list reads back as null. writeToParcel and the Parcel constructor must keep
 * the same order.
 */
package com.dalsavel.tsm.pds.citybus.struct;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Struct_Life_Adver implements Parcelable {

    public String reqCode;
    public String respStatus;
    public String respMsg;
    public List<AdvertInfosBean> advertInfo;

    /**
     * All fields start null when an object is built this way.
     */
    public Struct_Life_Adver() {
    }

    protected Struct_Life_Adver(Parcel in) {
        reqCode = in.readString();
        respStatus = in.readString();
        respMsg = in.readString();
    }

    public static final Creator<Struct_Life_Adver> CREATOR = new Creator<Struct_Life_Adver>() {
        @Override
        public Struct_Life_Adver createFromParcel(Parcel in) {
            return new Struct_Life_Adver(in);
        }

        @Override
        public Struct_Life_Adver[] newArray(int size) {
            return new Struct_Life_Adver[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(reqCode);
        parcel.writeString(respStatus);
        parcel.writeString(respMsg);
    }
}
