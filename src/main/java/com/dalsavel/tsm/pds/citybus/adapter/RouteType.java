/*
 * Carries one route search result between Android components as a Parcelable: title, type, bus id,
 * station and line lists, service times, fare and end stations. writeToParcel and the Parcel
 * constructor must handle the fields in exactly the same order, because a Parcel is read back by
 * position. CREATOR is the hook Android uses to rebuild instances.
 */
package com.dalsavel.tsm.pds.citybus.adapter;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.busline.BusStationItem;

import java.util.List;

public class RouteType implements Parcelable {

    public String title;
    public String type;
    public String busId;
    public List<BusStationItem> busStationItems;
    public List<BusLineItem> busLineItems;
    public String firstBusTime;
    public String lastBusTime;
    public String basicPrice;
    public String originatingStation;
    public String terminalStation;

    public RouteType() {
    }

    protected RouteType(Parcel in) {
        title = in.readString();
        type = in.readString();
        busId = in.readString();
        // The station and line lists are rebuilt through the AMap item CREATORs; a list written as
        // null comes back null.
        busStationItems = in.createTypedArrayList(BusStationItem.CREATOR);
        busLineItems = in.createTypedArrayList(BusLineItem.CREATOR);
        firstBusTime = in.readString();
        lastBusTime = in.readString();
        basicPrice = in.readString();
        originatingStation = in.readString();
        terminalStation = in.readString();
    }

    public static final Creator<RouteType> CREATOR = new Creator<RouteType>() {
        @Override
        public RouteType createFromParcel(Parcel in) {
            return new RouteType(in);
        }

        @Override
        public RouteType[] newArray(int size) {
            return new RouteType[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A new field must be added here and in the Parcel constructor at the same position. Otherwise
     * every later field is read shifted.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(type);
        dest.writeString(busId);
        dest.writeTypedList(busStationItems);
        dest.writeTypedList(busLineItems);
        dest.writeString(firstBusTime);
        dest.writeString(lastBusTime);
        dest.writeString(basicPrice);
        dest.writeString(originatingStation);
        dest.writeString(terminalStation);
    }
}
