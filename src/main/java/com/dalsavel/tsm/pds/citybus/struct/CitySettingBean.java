/*
 * Carries two integer settings through a Parcel, written and read in the same order:
 * life360Setting first, then loadPageImg. Changing the order on only one side would silently swap
 * the two values.
 */
package com.dalsavel.tsm.pds.citybus.struct;

import android.os.Parcel;
import android.os.Parcelable;

public class CitySettingBean implements Parcelable {

    public int life360Setting;
    public int loadPageImg;

    protected CitySettingBean(Parcel in) {
        life360Setting = in.readInt();
        loadPageImg = in.readInt();
    }

    public static final Creator<CitySettingBean> CREATOR = new Creator<CitySettingBean>() {
        @Override
        public CitySettingBean createFromParcel(Parcel in) {
            return new CitySettingBean(in);
        }

        @Override
        public CitySettingBean[] newArray(int size) {
            return new CitySettingBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(life360Setting);
        parcel.writeInt(loadPageImg);

    }

    /**
     * Both fields start at 0 when an object is built this way.
     */
    public CitySettingBean() {
    }
}
