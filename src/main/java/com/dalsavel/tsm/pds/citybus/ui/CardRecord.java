package com.dalsavel.tsm.pds.citybus.ui;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One trade record of a bound card (2008): time yyyyMMddHHmmss, amount and balance in fen.
 */
public class CardRecord implements Parcelable {
    public String time;
    public String count;
    public String balance;

    public CardRecord() {
    }

    protected CardRecord(Parcel in) {
        time = in.readString();
        count = in.readString();
        balance = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(time);
        dest.writeString(count);
        dest.writeString(balance);
    }

    public static final Creator<CardRecord> CREATOR = new Creator<CardRecord>() {
        @Override
        public CardRecord createFromParcel(Parcel in) {
            return new CardRecord(in);
        }

        @Override
        public CardRecord[] newArray(int size) {
            return new CardRecord[size];
        }
    };
}
