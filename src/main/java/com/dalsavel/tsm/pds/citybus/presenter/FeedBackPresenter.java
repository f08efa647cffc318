/*
 * Submits user feedback. A "1024" UI message carries the feedback text and phone number, which are
 * stored in fields. submitFeedBack then sends them together with the cached user name and token.
 * responseResultUI forwards a reply parsed as Struct_ChangeLoginPW to the UI, tagged "1024" with
 * its status and message. The fields hold only the latest submission and are overwritten on each
 * call.
 */
package com.dalsavel.tsm.pds.citybus.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.android.citylink.syncnetwork.network.SyncNetResponse;
import com.dalsavel.tsm.pds.citybus.frame.BasePresenter;
import com.dalsavel.tsm.pds.citybus.frame.IView;
import com.dalsavel.tsm.pds.citybus.struct.Struct_ChangeLoginPW;
import com.dalsavel.tsm.pds.citybus.utils.ZLog;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FeedBackPresenter extends BasePresenter {
    private String feedbackContent;
    private String mobileNo;

    public FeedBackPresenter(Context activity, IView view) {
        super(activity, view);
    }

    @Override
    public void syncHandlerUIMsg(Message msg) {
        Bundle data = msg.getData();
        String reqcode = data.getString("ui to presenter");
        // A missing "ui to presenter" entry throws NullPointerException here; codes other than
        // "1024" do nothing.
        switch (reqcode) {
            case "1024":

                // submitFeedBack reads these fields instead of taking parameters, so both
                // assignments must stay ahead of the call.
                feedbackContent = data.getString("feedbackContent");
                mobileNo = data.getString("mobileNo");
                submitFeedBack();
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

    /**
     * 提交反馈信息
     */

    private void submitFeedBack() {
        ZLog.d(" void submitFeedBack");
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("reqCode", "1024"));
        params.add(new BasicNameValuePair("appId", "YOUR_APP_ID"));
        // This mobileNo comes from the UI message, not from the cached "mResp_PhoneNumber" that
        // the other presenters use.
        params.add(new BasicNameValuePair("mobileNo", mobileNo));
        params.add(new BasicNameValuePair("userName", mCacheHelper.getCacheString("nicknamekey")));
        params.add(new BasicNameValuePair("feedbackContent", feedbackContent));
        params.add(new BasicNameValuePair("token", mCacheHelper.getCacheString("mResp_Token")));
        requestHTTPS("https://www.buscard-service.example/unionApp/unionAppWeb/user/appFeedback.action", "1024", params);
    }

    @Override
    public void responseResultUI(SyncNetResponse response) {
        ZLog.d("ResponseResultUI" + response.getmRequestId() + "statuscsode = " + response.getmStatusCode());
        Object respobj = response.getmParserObject();
        // A response without a parsed object ends here with no UI message.
        if (null == respobj) {
            return;
        }

        // Any parsed Struct_ChangeLoginPW is reported as the feedback result; other types produce
        // no message.
        if (respobj instanceof Struct_ChangeLoginPW) {
            Struct_ChangeLoginPW feedback = (Struct_ChangeLoginPW) respobj;

            Message msg = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putString("presenter to ui", "1024");
            // 响应状态
            bundle.putString("respStatus", feedback.respStatus);
            bundle.putString("respMsg", feedback.respMsg);
            msg.setData(bundle);
            sendMessageToUI(msg);
        }
    }
}
