/*
 * Reports a user action to the server. The UI sends a message tagged "1029" with a "behavior"
 * value, and syncHandlerUIMsg passes that value to behaviorRecord. behaviorRecord posts it
 * together with the cached phone number under request code "1029". The BEHAVIOR constants are the
 * action-type strings a caller puts in that "behavior" entry. Replies are read in responseResultUI
 * but never forwarded to the UI.
 */
package com.dalsavel.tsm.pds.citybus.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.android.citylink.syncnetwork.network.SyncNetResponse;
import com.dalsavel.tsm.pds.citybus.frame.BasePresenter;
import com.dalsavel.tsm.pds.citybus.frame.IView;
import com.dalsavel.tsm.pds.citybus.utils.ZLog;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 用户行为记录上报
 */
public class BehaviorRecordPresenter extends BasePresenter {

    // 行为类型，作为 actionType 上报
    public static final String BEHAVIOR01 = "1";
    public static final String BEHAVIOR02 = "2";

    public static final String BEHAVIOR03 = "3";

    public static final String BEHAVIOR04 = "4";

    public static final String BEHAVIOR05 = "5";

    public static final String BEHAVIOR06 = "6";

    public static final String BEHAVIOR07 = "7";

    public static final String BEHAVIOR08 = "8";

    public static final String BEHAVIOR09 = "9";

    public static final String BEHAVIOR010 = "10";

    public BehaviorRecordPresenter(Context activity, IView view) {
        super(activity, view);
    }

    @Override
    public void syncHandlerUIMsg(Message msg) {

        Bundle data = msg.getData();
        String protocolName = data.getString("ui to presenter");
        ZLog.d("--syncHandlerUIMsg--");
        // A switch on a String throws NullPointerException when "ui to presenter" is absent, so
        // callers must always set it; any code other than "1029" is ignored.
        switch (protocolName) {
            case "1029":

                // The value goes out unchanged as actionType, so sending BEHAVIOR03 posts
                // actionType=3; a missing entry sends a null value.
                String type = data.getString("behavior");
                behaviorRecord(type);

                break;
        }

    }

    @Override
    public void onPresenterDestroy() {

    }

    @Override
    public void responseResultUI(SyncNetResponse response) {
        response.getmParserObject();

    }

    @Override
    public Object sendMsgPresenter(Message msg) {
        return null;
    }


    private void behaviorRecord(String type) {

        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("reqCode", "1029"));
        params.add(new BasicNameValuePair("appId", "YOUR_APP_ID"));
        // The phone number is read from the shared cache at send time, so it reflects whatever was
        // last stored under "mResp_PhoneNumber".
        params.add(new BasicNameValuePair("mobileNo", mCacheHelper.getCacheString("mResp_PhoneNumber")));
        params.add(new BasicNameValuePair("actionType", type));
        requestHTTPS("https://www.buscard-service.example/unionApp/unionAppWeb/user/appSetAction.action", "1029", params);
    }
}
