/*
 * Handles phone-number registration in two steps. The UI first passes the mobile number,
 * verification code and password to sendMsgPresenter, which only stores them in fields. Later, a
 * message carrying request code "1003" or "1002" reaches syncHandlerUIMsg, which sends the
 * SMS-code request or the account-registration request built from those stored fields. Both
 * requests go out through requestHTTPS with their code as the request id. responseResultUI turns
 * the parsed reply back into a Bundle tagged with the same code for the view. The calls must come
 * in that order, because the senders read whatever the fields hold when they run.
 */
package com.dalsavel.tsm.pds.citybus.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.android.citylink.syncnetwork.network.SyncNetResponse;
import com.dalsavel.tsm.pds.citybus.frame.BasePresenter;
import com.dalsavel.tsm.pds.citybus.frame.IView;
import com.dalsavel.tsm.pds.citybus.struct.Struct_RegisterAccount;
import com.dalsavel.tsm.pds.citybus.struct.Struct_RegisterSendSms;
import com.dalsavel.tsm.pds.citybus.utils.RequestUtils;
import com.dalsavel.tsm.pds.citybus.utils.ZLog;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RegisterMainActivityPresenter extends BasePresenter {

    /**
     * Keys the UI sends under "ui to presenter". sendMsgPresenter matches only
     * PROTOCOL_REGISTER_ACCOUNT and PROTOCOL_SAVE_REGISTER_USERINFO; syncHandlerUIMsg matches the
     * bare codes "1003" and "1002" instead.
     */
    public final static String PROTOCOL_REGISTER_ACCOUNT = "mRegister_Account";
    public final static String PROTOCOL_GOTOREGISTER_ACCOUNT = "mGoToRegister_Account";
    public final static String PROTOCOL_REGISTER_SMS = "mRegister_Sms";
    public final static String PROTOCOL_SAVE_REGISTER_USERINFO = "mRegister_UserInfo";
    /**
     * Registration inputs copied from the UI. They stay null until sendMsgPresenter stores them,
     * and the two request builders read them when they run.
     */
    private String mMobileNO = null;
    private String mVertifyCode = null;
    private String mLoginPwd = null;

    public RegisterMainActivityPresenter(Context mContext, IView mView) {
        super(mContext, mView);

    }

    @Override
    public void onPresenterDestroy() {

    }

    /**
     * Stores input only and sends no request; it always returns null. An unmatched key leaves the
     * fields as they were, and a null key makes the string switch throw NullPointerException.
     */
    @Override
    public Object sendMsgPresenter(Message t) {
        Bundle data = t.getData();
        switch (data.getString("ui to presenter")) {
            case PROTOCOL_REGISTER_ACCOUNT:
                mMobileNO = data.getString("mobileNo");
                mVertifyCode = data.getString("vertifyCode");
                mLoginPwd = data.getString("loginPwd");
                break;
            // Replaces only the mobile number and keeps any code and password stored earlier.
            case PROTOCOL_SAVE_REGISTER_USERINFO:
                ZLog.d(" save register info" );
                mMobileNO = data.getString("mobileNo");
                break;
        }
        return null;
    }

    /**
     * Routes by request code: "1003" asks for the SMS code and "1002" registers the account. Any
     * other value does nothing, and a null value throws NullPointerException from the switch.
     */
    @Override
    public void syncHandlerUIMsg(Message msg) {
        switch (msg.getData().getString("ui to presenter")) {
            case "1003":
                this.startSendSms();
                break;
            case "1002":
                // Any exception from startRegisterAccount is only printed, so this path sends
                // nothing back to the view.
                try {
                    this.startRegisterAccount();
                    ZLog.d(" case PROTOCOL_GOTOREGISTER_ACCOUNT  " );
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

        }
    }

    /**
     * Builds the form for request "1002". The password is sent as an MD5 digest of mLoginPwd,
     * alongside the stored code and number, a timestamp, the device profile from RequestUtils and
     * the fixed registration type "0". "1002" is passed both as the reqCode field and as the
     * request id.
     */
    private void startRegisterAccount() throws Exception {
        ZLog.d("-startRegisterAccount-");
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        /* 应用编号 */
        NameValuePair paramsAppId = new BasicNameValuePair("appId",
                "YOUR_APP_ID");
        params.add(paramsAppId);
        /* 请求编号 */
        NameValuePair paramsReqCode = new BasicNameValuePair("reqCode",
                "1002");
        params.add(paramsReqCode);
        /* 登录密码 */
        NameValuePair loginPwd = new BasicNameValuePair("loginPwd",
                RequestUtils.md5Digest(mLoginPwd));
        params.add(loginPwd);
        /* 验证码 */
        NameValuePair vertifyCode = new BasicNameValuePair("vertifyCode",
                mVertifyCode);
        params.add(vertifyCode);
        /* 手机号 */
        NameValuePair mobileNo = new BasicNameValuePair("mobileNo",
                mMobileNO);
        params.add(mobileNo);
        /* 请求时间戳 */
        NameValuePair timeSamp = new BasicNameValuePair("timeSamp",
                RequestUtils.getTimeStamp());
        params.add(timeSamp);
        /* 手机型号 */
        NameValuePair mobileType = new BasicNameValuePair("mobileType", RequestUtils.getUEPROF(mContext));
        params.add(mobileType);
        /* 注册类型 */
        NameValuePair regType = new BasicNameValuePair("regType", "0");
        params.add(regType);
        this.requestHTTPS("https://www.buscard.example/unionApp/unionAppWeb/user/appRegister.action", "1002", params);
    }

    /**
     * Builds request "1003", which reads only the stored mobile number, so sendMsgPresenter must
     * have stored it first. The user name comes from the cache key "nicknamekey", and operType is
     * fixed at "0".
     */
    private void startSendSms() {
        ZLog.d("--startSendSms--");
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        /* 应用编号 */
        NameValuePair paramsAppId = new BasicNameValuePair("appId",
                "YOUR_APP_ID");
        params.add(paramsAppId);
        /* 手机号 */
        NameValuePair mobileNo = new BasicNameValuePair("mobileNo",
                mMobileNO);
        params.add(mobileNo);
        /* 请求编号 */
        NameValuePair paramsReqCode = new BasicNameValuePair("reqCode",
                "1003");
        params.add(paramsReqCode);
        /* 用户名 */
        NameValuePair userName = new BasicNameValuePair("userName",
                mCacheHelper.getCacheString("nicknamekey"));
        params.add(userName);
        /* 操作类型 */
        NameValuePair operType = new BasicNameValuePair("operType", "0");
        params.add(operType);
        this.requestHTTPS("https://www.buscard.example/unionApp/unionAppWeb/user/appSendSmsMsg.action", "1003", params);
    }

    /**
     * Dispatches on the class of the parsed reply, not on the request id. A Struct_RegisterSendSms
     * goes to the UI as "1003" with status and message. A Struct_RegisterAccount goes as "1002"
     * with the token added. A null parse result, or any other type, sends nothing.
     */
    @Override
    public void responseResultUI(SyncNetResponse netResponse) {
        ZLog.d("ResponseResultUI" + netResponse.getmRequestId() + "statuscsode = " + netResponse.getmStatusCode());
        Object obj = netResponse.getmParserObject();
        if (obj != null) {
            if (obj instanceof Struct_RegisterSendSms) {
                Struct_RegisterSendSms mResp = (Struct_RegisterSendSms) obj;
                // Message.obtain takes a message from the shared pool instead of allocating a new
                // one.
                Message msg = Message.obtain();
                Bundle data = new Bundle();
                data.putString("presenter to ui", "1003");
                data.putString("respStatus", mResp.respStatus);
                data.putString("respMsg", mResp.respMsg);
                msg.setData(data);
                sendMessageToUI(msg);
            }
            if (obj instanceof Struct_RegisterAccount) {
                Struct_RegisterAccount mResp = (Struct_RegisterAccount) obj;
                Message msg = Message.obtain();
                Bundle data = new Bundle();
                data.putString("presenter to ui", "1002");
                data.putString("respStatus", mResp.respStatus);
                data.putString("respMsg", mResp.respMsg);
                // Only the registration reply carries the token.
                data.putString("token", mResp.token);
                msg.setData(data);
                sendMessageToUI(msg);
            }
        }
    }

}
