/*
 * Carries a response status, a message and a list of service records, and can be passed between
 * Android components as a Parcelable. writeToParcel writes the status, then the message, then the
 * list. The Parcel constructor reads them back in that same order, so a new field must go at the
 * same position in both.
 */
package com.dalsavel.tsm.pds.citybus.struct;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Struct_MakeRecord implements Parcelable {
    public String respStatus;
    public String respMsg;
    public List<ServiceRecordlistBean> serviceRecordlist;

    protected Struct_MakeRecord(Parcel in) {
        respStatus = in.readString();
        respMsg = in.readString();
        // Each element is rebuilt through ServiceRecordlistBean's CREATOR, and a list written as
        // null comes back as null.
        serviceRecordlist = in.createTypedArrayList(ServiceRecordlistBean.CREATOR);
    }

    public static final Creator<Struct_MakeRecord> CREATOR = new Creator<Struct_MakeRecord>() {
        @Override
        public Struct_MakeRecord createFromParcel(Parcel in) {
            return new Struct_MakeRecord(in);
        }

        @Override
        public Struct_MakeRecord[] newArray(int size) {
            return new Struct_MakeRecord[size];
        }
    };

    /**
     * The no-arg constructor leaves every field unset, for code that fills the public fields
     * directly.
     */
    public Struct_MakeRecord() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(respStatus);
        dest.writeString(respMsg);
        dest.writeTypedList(serviceRecordlist);
    }


}
