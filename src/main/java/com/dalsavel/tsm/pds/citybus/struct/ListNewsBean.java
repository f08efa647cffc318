/*
 * Holds one news item's nine string fields: issue dates and department, id, operator, source,
 * title, title picture and detail URL. It is Parcelable, so items can be placed in a Bundle or an
 * Intent. The Parcel constructor reads the fields in exactly the order writeToParcel writes them,
 * so a new field must be added at the same position in both.
 */
package com.dalsavel.tsm.pds.citybus.struct;

import android.os.Parcel;
import android.os.Parcelable;

public class ListNewsBean implements Parcelable {

    public String deptIssueDate;
    public String issueDate;
    public String issueDept;
    public String newsId;
    public String operatorId;
    public String source;
    public String title;
    public String titlePicture;
    public String detailURL;

    /**
     * Each read takes the next string in sequence. A null written by writeToParcel comes back as
     * null, not as an empty string.
     */
    protected ListNewsBean(Parcel in) {
        deptIssueDate = in.readString();
        issueDate = in.readString();
        issueDept = in.readString();
        newsId = in.readString();
        operatorId = in.readString();
        source = in.readString();
        title = in.readString();
        titlePicture = in.readString();
        detailURL = in.readString();
    }

    public ListNewsBean() {
    }

    public static final Creator<ListNewsBean> CREATOR = new Creator<ListNewsBean>() {
        @Override
        public ListNewsBean createFromParcel(Parcel in) {
            return new ListNewsBean(in);
        }

        @Override
        public ListNewsBean[] newArray(int size) {
            return new ListNewsBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order must match the reads in the Parcel constructor one for one.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deptIssueDate);
        dest.writeString(issueDate);
        dest.writeString(issueDept);
        dest.writeString(newsId);
        dest.writeString(operatorId);
        dest.writeString(source);
        dest.writeString(title);
        dest.writeString(titlePicture);
        dest.writeString(detailURL);
    }
}
