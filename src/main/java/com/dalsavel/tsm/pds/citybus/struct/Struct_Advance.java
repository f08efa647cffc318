/*
 * Wraps a success flag, a message and a list of PicInfosBean entries. Only success and message go
 * into a Parcel, in that order. As a result, data is null in any object rebuilt from a Parcel, and
 * the list must be passed on another way.
 */
package com.dalsavel.tsm.pds.citybus.struct;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Struct_Advance implements Parcelable {

    public List<PicInfosBean> data;
    public String success;
    public String message;

    protected Struct_Advance(Parcel in) {
        success = in.readString();
        message = in.readString();
    }

    /**
     * All three fields start null.
     */
    public Struct_Advance() {
    }

    public static final Creator<Struct_Advance> CREATOR = new Creator<Struct_Advance>() {
        @Override
        public Struct_Advance createFromParcel(Parcel in) {
            return new Struct_Advance(in);
        }

        @Override
        public Struct_Advance[] newArray(int size) {
            return new Struct_Advance[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(success);
        dest.writeString(message);
    }
}
