/*
 * Holds a paged response whose paging values are kept as strings, plus a list of ListNewsBean
 * entries, and implements Parcelable. writeToParcel writes the request code, message, status, page
 * size, page number and total count, then the list. The Parcel constructor reads them back in that
 * order.
 */
package com.dalsavel.tsm.pds.citybus.struct;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Struct_NewsInfo implements Parcelable{
    public String reqCode;
    public String respMsg;
    public String respStatus;
    public String pagetSize;
    public String pageNO;
    public String totalCount;
    public String startItemIndex;
    public String endItemIndex;
    public List<ListNewsBean> listNewsBean;

    /**
     * The reads must follow the write order in writeToParcel. The list is rebuilt through
     * ListNewsBean.CREATOR, and a list written as null comes back as null.
     */
    protected Struct_NewsInfo(Parcel in) {
        reqCode = in.readString();
        respMsg = in.readString();
        respStatus = in.readString();
        pagetSize = in.readString();
        pageNO = in.readString();
        totalCount = in.readString();
        listNewsBean=in.createTypedArrayList(ListNewsBean.CREATOR);
    }

    public static final Creator<Struct_NewsInfo> CREATOR = new Creator<Struct_NewsInfo>() {
        @Override
        public Struct_NewsInfo createFromParcel(Parcel in) {
            return new Struct_NewsInfo(in);
        }

        @Override
        public Struct_NewsInfo[] newArray(int size) {
            return new Struct_NewsInfo[size];
        }
    };

    public Struct_NewsInfo() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(reqCode);
        parcel.writeString(respMsg);
        parcel.writeString(respStatus);
        parcel.writeString(pagetSize);
        parcel.writeString(pageNO);
        parcel.writeString(totalCount);
        parcel.writeTypedList(listNewsBean);
    }


}
