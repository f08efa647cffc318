/*
 * Carries one refund entry as seven nullable strings, exposed both as public fields and through
 * getters and setters. It can be filled through the seven-argument constructor or through the
 * no-argument constructor and setters. It implements Parcelable so it can travel between
 * components, for example inside an Intent. writeToParcel and the Parcel constructor must stay in
 * lockstep, and CREATOR is the hook Android uses to rebuild instances.
 */
package com.dalsavel.tsm.pds.citybus.ui;

import android.os.Parcel;
import android.os.Parcelable;

public class RefundRecord implements Parcelable {
    public String mItem_OrderNumber;
    public String mItem_RefundTime;
    public String mItem_RefundBalance;
    public String mItem_RefundState;
    public String mItem_RechargeState;
    public String mItem_AppSerial;
    public String payOrder;

    /**
     * The app serial comes first here but is written sixth to the parcel. All seven arguments are
     * Strings, so passing them in the wrong order compiles without any warning.
     */
    public RefundRecord(String mItem_AppSerial, String mItem_OrderNumber, String mItem_RefundTime, 
    		String mItem_RefundBalance, String mItem_RefundState, String mItem_RechargeState,String payOrder) {
        this.mItem_OrderNumber = mItem_OrderNumber;
        this.mItem_RefundTime = mItem_RefundTime;
        this.mItem_RefundBalance = mItem_RefundBalance;
        this.mItem_RefundState = mItem_RefundState;
        this.mItem_RechargeState = mItem_RechargeState;
        this.mItem_AppSerial = mItem_AppSerial;
        this.payOrder = payOrder;
    }
    
    /**
     * Leaves every field null until the setters fill them.
     */
    public RefundRecord() {
	}
    
    public String getPayOrder() {
        return payOrder;
    }

    public void setPayOrder(String payOrder) {
        this.payOrder = payOrder;
    }

    public String getmItem_OrderNumber() {
        return mItem_OrderNumber;
    }

    public void setmItem_OrderNumber(String mItem_OrderNumber) {
        this.mItem_OrderNumber = mItem_OrderNumber;
    }

    public String getmItem_RefundTime() {
        return mItem_RefundTime;
    }

    public void setmItem_RefundTime(String mItem_RefundTime) {
        this.mItem_RefundTime = mItem_RefundTime;
    }

    public String getmItem_RefundBalance() {
        return mItem_RefundBalance;
    }

    public void setmItem_RefundBalance(String mItem_RefundBalance) {
        this.mItem_RefundBalance = mItem_RefundBalance;
    }

    public String getmItem_RefundState() {
        return mItem_RefundState;
    }

    public void setmItem_RefundState(String mItem_RefundState) {
        this.mItem_RefundState = mItem_RefundState;
    }

    public String getmItem_RechargeState() {
        return mItem_RechargeState;
    }

    public void setmItem_RechargeState(String mItem_RechargeState) {
        this.mItem_RechargeState = mItem_RechargeState;
    }

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so no content flags are reported.
        return 0;
    }

    public String getmItem_AppSerial() {
		return mItem_AppSerial;
	}

	public void setmItem_AppSerial(String mItem_AppSerial) {
		this.mItem_AppSerial = mItem_AppSerial;
	}

	@Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel values carry no names, so this order must match the read order in
        // RefundRecord(Parcel) exactly. Moving one write would shift every later field, for
        // instance putting the app serial into payOrder. The flags argument is not used.
        dest.writeString(mItem_OrderNumber);
        dest.writeString(mItem_RefundTime);
        dest.writeString(mItem_RefundBalance);
        dest.writeString(mItem_RefundState);
        dest.writeString(mItem_RechargeState);
        dest.writeString(mItem_AppSerial);
        dest.writeString(payOrder);
    }

    /**
     * Reads the fields in the same sequence writeToParcel wrote them. A field written as null
     * comes back as null.
     */
    public RefundRecord(Parcel source) {
        mItem_OrderNumber = source.readString();
        mItem_RefundTime = source.readString();
        mItem_RefundBalance = source.readString();
        mItem_RefundState = source.readString();
        mItem_RechargeState = source.readString();
        mItem_AppSerial = source.readString();
        payOrder = source.readString();
    }



    /**
     * Android finds this public static field by its name, CREATOR, when it unparcels a
     * RefundRecord. The class cannot be read back from a Parcel without it.
     */
    public static final Creator<RefundRecord> CREATOR = new Creator<RefundRecord>() {

		@Override
		public RefundRecord createFromParcel(Parcel source) {
			return new RefundRecord(source);
		}

		@Override
		public RefundRecord[] newArray(int size) {
			return new RefundRecord[size];
		}

	};
}
