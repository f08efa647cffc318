/*
 * Fetches the list of outlets. A UI message with code "1031" makes getNetworkInformation post the
 * app id, a timestamp and the cached token. responseResultUI then forwards the parsed
 * Struck_NetWorkInfo to the view as a Bundle tagged "1031" that holds its list of NetworkBean
 * entries. sendMsgPresenter stores nothing here and always returns null.
 */
package com.dalsavel.tsm.pds.citybus.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;

import com.android.citylink.syncnetwork.network.SyncNetResponse;
import com.dalsavel.tsm.pds.citybus.frame.BasePresenter;
import com.dalsavel.tsm.pds.citybus.frame.IView;
import com.dalsavel.tsm.pds.citybus.struct.Struck_NetWorkInfo;
import com.dalsavel.tsm.pds.citybus.utils.RequestUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SaleNetworkActivityPresenter extends BasePresenter {
    public SaleNetworkActivityPresenter(Context mContext, IView mView) {
        super(mContext, mView);
    }



    @Override
    public void onPresenterDestroy() {

    }

    @Override
    public Object sendMsgPresenter(Message t) {
        return null;
    }

    @Override
    public void syncHandlerUIMsg(Message msg) {
        Bundle bundle = msg.getData();
        String message = bundle.getString("ui to presenter");
        // Codes other than "1031" are ignored; a null key throws NullPointerException from the
        // string switch.
        switch (message) {
            case "1031"://网点信息
                this.getNetworkInformation();
                break;
        }
    }

    private void getNetworkInformation() {
        ArrayList<NameValuePair> netWorkInfomation = new ArrayList<>();
        NameValuePair nameValuePairNetWork = new BasicNameValuePair("reqCode", "1031");
        netWorkInfomation.add(nameValuePairNetWork);
        NameValuePair nameValuePairNetworkinfomations = new BasicNameValuePair("appId", "YOUR_APP_ID");
        netWorkInfomation.add(nameValuePairNetworkinfomations);
        NameValuePair nameValuePairNetworkinfomation = new BasicNameValuePair("timeSamp", RequestUtils.getTimeStamp());
        netWorkInfomation.add(nameValuePairNetworkinfomation);

        // Authenticates with the token cached under "mResp_Token" rather than a value passed in
        // from the UI.
        NameValuePair token = new BasicNameValuePair("token", mCacheHelper
                .getCacheString("mResp_Token"));
        netWorkInfomation.add(token);
        // Records the request id in the inherited mRequestId collection, but only when that
        // collection exists.
        if (mRequestId!=null){
            mRequestId.add("1031");
        }
        this.requestHTTPS("https://www.buscard.example/unionApp/unionAppWeb/user/network.action", "1031", netWorkInfomation);
    }

    @Override
    public void responseResultUI(SyncNetResponse netResponse) {
        // A null parse result or a reply of another type sends nothing to the view.
        Object obj = netResponse.getmParserObject();
        if (obj != null) {
            if (obj instanceof Struck_NetWorkInfo) {
                Struck_NetWorkInfo mResp = (Struck_NetWorkInfo) obj;

                Message msg = Message.obtain();
                Bundle data = new Bundle();
                data.putString("presenter to ui", "1031");
                data.putString("respMsg", mResp.respMsg);
                data.putString("respStatus", mResp.respStatus);
                // The unchecked cast depends on NetworkBean being Parcelable. NetworkBean writes
                // only four of its fields, so phone and businessType are lost whenever this Bundle
                // is parceled.
                data.putParcelableArrayList("listNetwork", (ArrayList<? extends Parcelable>) mResp.listNetwork);
                msg.setData(data);
                sendMessageToUI(msg);

            }
        }
    }
}
