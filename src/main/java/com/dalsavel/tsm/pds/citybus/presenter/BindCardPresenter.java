/*
 * Loads bound-card records one page at a time. The UI sends "2008" with a card number and page
 * number, and loadMoreBindCardData posts them along with the cached phone number. responseResultUI
 * turns a parsed Struct_BindQuery into a message tagged "2008" for the UI. Nothing is kept between
 * calls, so each page is requested on its own with the values the UI supplies.
 */
package com.dalsavel.tsm.pds.citybus.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.android.citylink.syncnetwork.network.SyncNetResponse;
import com.dalsavel.tsm.pds.citybus.frame.BasePresenter;
import com.dalsavel.tsm.pds.citybus.frame.IView;
import com.dalsavel.tsm.pds.citybus.struct.Struct_BindQuery;
import com.dalsavel.tsm.pds.citybus.utils.ZLog;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BindCardPresenter extends BasePresenter {

    public BindCardPresenter(Context activity, IView view) {
        super(activity, view);
    }

    @Override
    public void syncHandlerUIMsg(Message msg) {
        Bundle data = msg.getData();
        String reqcode = data.getString("ui to presenter");
        // A missing "ui to presenter" entry makes this String switch throw NullPointerException;
        // codes other than "2008" are ignored.
        switch (reqcode) {
            case "2008":
                String cardNum = data.getString("cardNum");
                // getInt returns 0 when "pageNum" is missing, so an absent value requests page 0.
                int pageNum = data.getInt("pageNum");
                loadMoreBindCardData(cardNum, pageNum);
                break;
        }
    }

    @Override
    public void onPresenterDestroy() {

    }

    @Override
    public Object sendMsgPresenter(Message msg) {
        return null;
    }

    private void loadMoreBindCardData(String cardNum, int pageNum) {
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("reqCode", "2008"));
        params.add(new BasicNameValuePair("appId", "YOUR_APP_ID"));
        params.add(new BasicNameValuePair("cardNum", cardNum));
        // pNo is always sent as an empty string.
        String pNo = "";
        params.add(new BasicNameValuePair("pNo", pNo));
        params.add(new BasicNameValuePair("userMobile", mCacheHelper.getCacheString("mResp_PhoneNumber")));
        params.add(new BasicNameValuePair("page", String.valueOf(pageNum)));

        requestHTTPS("https://www.buscard-service.example/unionApp/unionAppWeb/user/cldTPServer.action", "2008", params);
    }

    @Override
    public void responseResultUI(SyncNetResponse response) {
        ZLog.d("ResponseResultUI" + response.getmRequestId() + "statuscsode = " + response.getmStatusCode());
        Object respobj = response.getmParserObject();
        // A response without a parsed object produces no UI message, so the UI gets no reply for
        // that request.
        if (null == respobj) {
            return;
        }

        // Only a Struct_BindQuery result is forwarded; any other parsed type is dropped silently.
        if (respobj instanceof Struct_BindQuery) {
            Struct_BindQuery bindQueryrespbj = (Struct_BindQuery) respobj;
            Message msg = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putString("presenter to ui", "2008");
            bundle.putString("respStatus", bindQueryrespbj.respStatus);
            bundle.putString("respMsg", bindQueryrespbj.respMsg);
            bundle.putString("totalNum", bindQueryrespbj.totalNum);// 判断是否有下一页的
            bundle.putParcelableArrayList("cardRecordList", bindQueryrespbj.cardRecordlist);// 数据
            ZLog.d("respStatus-" + bindQueryrespbj.respStatus + "-respMsg-" + bindQueryrespbj.respMsg);
            msg.setData(bundle);
            sendMessageToUI(msg);
        }
    }
}
