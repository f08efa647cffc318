/*
 * Holds one advert entry, made of a picture, a target url and a skip flag, all strings, and lets
 * it travel in an Android Parcel. writeToParcel and the Parcel constructor must keep the same
 * field order, because a Parcel returns values purely by position.
 */
package com.dalsavel.tsm.pds.citybus.struct;

import android.os.Parcel;
import android.os.Parcelable;

public class AdvertInfosBean implements Parcelable {
    public String picture;
    public String url;
    public String isSkip;
    protected AdvertInfosBean(Parcel in) {
        picture = in.readString();
        url = in.readString();
        isSkip = in.readString();
    }

    public static final Creator<AdvertInfosBean> CREATOR = new Creator<AdvertInfosBean>() {
        @Override
        public AdvertInfosBean createFromParcel(Parcel in) {
            return new AdvertInfosBean(in);
        }

        @Override
        public AdvertInfosBean[] newArray(int size) {
            return new AdvertInfosBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(picture);
        parcel.writeString(url);
        parcel.writeString(isSkip);
    }

    /**
     * Leaves every field null, for callers that set the public fields directly.
     */
    public AdvertInfosBean() {
    }
}
