/*
 * Holds an advert reply: a request code, status, message and a list of AdvertInfosBean. A Parcel
 * round trip keeps the three strings in reqCode, respStatus, respMsg order but not advertInfo,
 * which is null in the rebuilt object.
 */
package com.dalsavel.tsm.pds.citybus.struct;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Struct_Advert implements Parcelable {

    public List<AdvertInfosBean> advertInfo;
    public String reqCode;
    public String respStatus;
    public String respMsg;

    /**
     * Leaves all fields null, for direct assignment by the caller.
     */
    public Struct_Advert() {
    }

    protected Struct_Advert(Parcel in) {
        reqCode = in.readString();
        respStatus = in.readString();
        respMsg = in.readString();
    }

    public static final Creator<Struct_Advert> CREATOR = new Creator<Struct_Advert>() {
        @Override
        public Struct_Advert createFromParcel(Parcel in) {
            return new Struct_Advert(in);
        }

        @Override
        public Struct_Advert[] newArray(int size) {
            return new Struct_Advert[size];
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
