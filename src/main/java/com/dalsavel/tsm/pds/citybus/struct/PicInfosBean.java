/*
 * Holds one picture entry as six strings: order type, image link and name, outbound link and its
 * flag, and a skip flag. It supports Parcelable. The fields are written and read in one fixed
 * order, so any change must be made in writeToParcel and the Parcel constructor together.
 */
package com.dalsavel.tsm.pds.citybus.struct;

import android.os.Parcel;
import android.os.Parcelable;

public class PicInfosBean implements Parcelable {
    public String order_type;
    public String pic_link;
    public String pic_name;
    public String pic_outlink;
    public String pic_outlink_flag;
    public String isSkip;

    protected PicInfosBean(Parcel in) {
        order_type = in.readString();
        pic_link = in.readString();
        pic_name = in.readString();
        pic_outlink = in.readString();
        pic_outlink_flag = in.readString();
        isSkip = in.readString();
    }

    /**
     * Leaves all six fields null, for callers that fill them directly.
     */
    public PicInfosBean() {
    }

    public static final Creator<PicInfosBean> CREATOR = new Creator<PicInfosBean>() {
        @Override
        public PicInfosBean createFromParcel(Parcel in) {
            return new PicInfosBean(in);
        }

        @Override
        public PicInfosBean[] newArray(int size) {
            return new PicInfosBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(order_type);
        dest.writeString(pic_link);
        dest.writeString(pic_name);
        dest.writeString(pic_outlink);
        dest.writeString(pic_outlink_flag);
        dest.writeString(isSkip);
    }
}
