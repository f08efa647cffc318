/*
 * Holds one page of a paged list response: the paging numbers (current page, page size, total
 * count, total pages), the request and response codes, a timestamp string and the entries on that
 * page. It is Parcelable so it can travel in an Intent or Bundle. writeToParcel and the Parcel
 * constructor handle the same ten fields in the same order.
 */
package com.dalsavel.tsm.pds.citybus.struct;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Struct_News implements Parcelable {
    public String appId;
    public int currPage;
    public int pageSize;
    public String reqCode;
    public String respMsg;
    public String respStatus;
    public String timeSamp;
    public int totalCount;
    public int totalPage;
    public List<ListBean> list;

    /**
     * A Parcel carries no field names, so these reads must mirror writeToParcel exactly. Swapping
     * one readInt and readString would shift every later value onto the wrong field.
     */
    protected Struct_News(Parcel in) {
        appId = in.readString();
        currPage = in.readInt();
        pageSize = in.readInt();
        reqCode = in.readString();
        respMsg = in.readString();
        respStatus = in.readString();
        timeSamp = in.readString();
        totalCount = in.readInt();
        totalPage = in.readInt();
        // The entries are rebuilt one by one through ListBean.CREATOR, and a list written as null
        // comes back as null.
        list = in.createTypedArrayList(ListBean.CREATOR);
    }

    public static final Creator<Struct_News> CREATOR = new Creator<Struct_News>() {
        @Override
        public Struct_News createFromParcel(Parcel in) {
            return new Struct_News(in);
        }

        @Override
        public Struct_News[] newArray(int size) {
            return new Struct_News[size];
        }
    };

    /**
     * The no-arg constructor leaves the strings and the list null and the ints at 0, for code that
     * fills the fields directly.
     */
    public Struct_News() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appId);
        dest.writeInt(currPage);
        dest.writeInt(pageSize);
        dest.writeString(reqCode);
        dest.writeString(respMsg);
        dest.writeString(respStatus);
        dest.writeString(timeSamp);
        dest.writeInt(totalCount);
        dest.writeInt(totalPage);
        dest.writeTypedList(list);
    }

    /**
     * One entry of the paged list.
     */
    public static class ListBean implements Parcelable {

        protected ListBean(Parcel in) {
        }

        /**
         * Entries are recreated through the Parcel constructor. Neither it nor writeToParcel
         * touches any data, so the two stay in step.
         */
        public static final Creator<ListBean> CREATOR = new Creator<ListBean>() {
            @Override
            public ListBean createFromParcel(Parcel in) {
                return new ListBean(in);
            }

            @Override
            public ListBean[] newArray(int size) {
                return new ListBean[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }
    }

}
