/*
 * Carries a reply with a request code, status, message and a list of NetworkBean entries. Its
 * Parcel form holds only the three strings, in reqCode, respMsg, respStatus order. listNetwork is
 * therefore null after unparceling, and SaleNetworkActivityPresenter copies the list into its
 * Bundle as a separate entry.
 */
package com.dalsavel.tsm.pds.citybus.struct;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Struck_NetWorkInfo implements Parcelable{

    public String reqCode;
    public String respMsg;
    public String respStatus;
    /**
     * Filled in by whoever builds the object; it is not read from or written to a Parcel.
     */
    public List<NetworkBean> listNetwork;

    protected Struck_NetWorkInfo(Parcel in) {
        reqCode = in.readString();
        respMsg = in.readString();
        respStatus = in.readString();
    }

    public Struck_NetWorkInfo() {
    }

    public static final Creator<Struck_NetWorkInfo> CREATOR = new Creator<Struck_NetWorkInfo>() {
        @Override
        public Struck_NetWorkInfo createFromParcel(Parcel in) {
            return new Struck_NetWorkInfo(in);
        }

        @Override
        public Struck_NetWorkInfo[] newArray(int size) {
            return new Struck_NetWorkInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(reqCode);
        dest.writeString(respMsg);
        dest.writeString(respStatus);
    }
}
