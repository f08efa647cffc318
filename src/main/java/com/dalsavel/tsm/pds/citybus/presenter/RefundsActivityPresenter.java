/*
 * Turns UI requests into HTTPS form posts and turns parsed replies back into UI messages. A UI
 * message carries a code under "ui to presenter": "1007" fetches one page of charge records and
 * "1026" submits a refund. Each request passes the same code to requestHTTPS as its request id.
 * The reply's parsed object type decides which code is sent back under "presenter to ui". Both
 * requests read the cached phone number, and the refund also reads the cached token.
 */
package com.dalsavel.tsm.pds.citybus.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.android.citylink.syncnetwork.network.SyncNetResponse;
import com.dalsavel.tsm.pds.citybus.frame.BasePresenter;
import com.dalsavel.tsm.pds.citybus.frame.IView;
import com.dalsavel.tsm.pds.citybus.struct.Struct_ReqRefund;
import com.dalsavel.tsm.pds.citybus.struct.Struct_TKdata;
import com.dalsavel.tsm.pds.citybus.utils.RequestUtils;
import com.dalsavel.tsm.pds.citybus.utils.ZLog;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RefundsActivityPresenter extends BasePresenter {


    public RefundsActivityPresenter(Context context, IView iView) {
        super(context, iView);
    }

    /**
     * Dispatches on the code string in the bundle; any other code is ignored without a reply.
     */
    @Override
    public void syncHandlerUIMsg(Message message) {

        Bundle bundle = message.getData();
        String userInfo = bundle.getString("ui to presenter");
        int pageNum = bundle.getInt("pageNum");

        // The bundle must carry "ui to presenter", because switching on a null String throws
        // NullPointerException.
        switch (userInfo) {
            case "1007":
                requsetRefundsData(pageNum);
                break;
            // Balance, serial number and pay order are read from the bundle here only for a
            // refund; missing keys come through as null parameter values.
            case "1026":
                String bal = bundle.getString("balance");
                String seril = bundle.getString("serilNum");
                String mPayOrder = bundle.getString("mPayOrder");
                reqRefund(bal, seril, mPayOrder);
                break;
        }

    }

    /**
     * Posts a paged query for charge records with type "01", and the reply is routed back under
     * "1007".
     */
    private void requsetRefundsData(int pageNum) {
        ArrayList<NameValuePair> queryflowre = new ArrayList<>();
        queryflowre.add(new BasicNameValuePair("appId", "YOUR_APP_ID"));
        queryflowre.add(new BasicNameValuePair("reqCode", "1007"));
        // The timestamp serves as the sequence id, so each call sends a fresh value.
        queryflowre.add(new BasicNameValuePair("sequenceId", RequestUtils.getTimeStamp()));
        queryflowre.add(new BasicNameValuePair("mobileNo", mCacheHelper.getCacheString("mResp_PhoneNumber")));
        queryflowre.add(new BasicNameValuePair("type", "01"));
        // pageNum comes from getInt, which gives 0 when the UI left the key out, so page "0" is
        // requested.
        queryflowre.add(new BasicNameValuePair("page", String.valueOf(pageNum)));
        ZLog.d("pageNum-" + pageNum);
        requestHTTPS("https://www.transitcard.example/unionApp/unionAppWeb/user/getChargeRecordList.action", "1007", queryflowre);
    }

    /**
     * Sends the refund amount, card serial and pay order as given, with no checks, and the reply
     * is routed back under "1026".
     */
    private void reqRefund(String mBalance, String mSerilNum, String payOrder) {
        ArrayList<NameValuePair> reqrefunds = new ArrayList<>();
        reqrefunds.add(new BasicNameValuePair("appId", "YOUR_APP_ID"));
        reqrefunds.add(new BasicNameValuePair("reqCode", "1026"));
        reqrefunds.add(new BasicNameValuePair("mobileNo", mCacheHelper.getCacheString("mResp_PhoneNumber")));
        reqrefunds.add(new BasicNameValuePair("refundFee", mBalance));
        reqrefunds.add(new BasicNameValuePair("serial", mSerilNum));
        reqrefunds.add(new BasicNameValuePair("payOrder", payOrder));
        ZLog.d("payOrder->"+payOrder);
        reqrefunds.add(new BasicNameValuePair("sequenceId", RequestUtils.getTimeStamp()));
        // Unlike the record query, the refund call also sends the cached session token.
        reqrefunds.add(new BasicNameValuePair("token", mCacheHelper.getCacheString("mResp_Token")));
        requestHTTPS("https://www.transitcard.example/unionApp/unionAppWeb/user/appRefund.action", "1026", reqrefunds);
    }

    /**
     * No synchronous query is answered here, so callers always receive null.
     */
    @Override
    public Object sendMsgPresenter(Message message) {
        return null;
    }

    @Override
    public void responseResultUI(SyncNetResponse response) {

        ZLog.d("ResponseResultUI" + response.getmRequestId() + "statuscsode = " + response.getmStatusCode());

        Object mData = response.getmParserObject();
        // A reply with no parsed object sends nothing to the UI, so the view gets no message for
        // it.
        if (mData == null) {
            return;
        }
        if (mData instanceof Struct_TKdata) {
            Struct_TKdata struct_tKdata = (Struct_TKdata) mData;
            Message okMessage = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putString("presenter to ui", "1007");
            bundle.putString("respMsg", struct_tKdata.respMsg);
            bundle.putString("respStatus", struct_tKdata.respStatus);
            bundle.putString("totalNum", struct_tKdata.totalNum);
            // The record list goes across as a parcelable list, so its element type must be
            // Parcelable.
            bundle.putParcelableArrayList("tkList", struct_tKdata.tklist);
            okMessage.setData(bundle);
            sendMessageToUI(okMessage);
        }

        // Checked separately from the record case; a parsed object of any other type is dropped.
        if (mData instanceof Struct_ReqRefund) {
            Struct_ReqRefund struct_reqRefund = (Struct_ReqRefund) mData;
            Message okMessage = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putString("presenter to ui", "1026");
            bundle.putString("respMsg", struct_reqRefund.respMsg);
            bundle.putString("respStatus", struct_reqRefund.respStatus);
            okMessage.setData(bundle);
            sendMessageToUI(okMessage);
        }

    }

    @Override
    public void onPresenterDestroy() {

    }
}
