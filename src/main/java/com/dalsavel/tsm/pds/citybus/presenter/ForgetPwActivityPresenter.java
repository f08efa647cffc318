/*
 * Drives the forgotten-password flow in two stages. The view first hands over the phone number,
 * and later the verification code and new password, through sendMsgPresenter, which only stores
 * them in fields. It then triggers network work through syncHandlerUIMsg with code 1003 (send the
 * SMS code) or 1004 (reset the password). Both requests read those stored fields plus the cached
 * nickname, so each save call must come before its matching trigger or null values go into the
 * form. responseResultUI turns each parsed reply into a Message whose bundle carries the code
 * under "presenter to ui" plus respStatus and respMsg, and passes it to the view.
 */
package com.dalsavel.tsm.pds.citybus.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.android.citylink.syncnetwork.network.SyncNetResponse;
import com.dalsavel.tsm.pds.citybus.frame.BasePresenter;
import com.dalsavel.tsm.pds.citybus.frame.IView;
import com.dalsavel.tsm.pds.citybus.struct.Struct_ForgetPWDChangePWD;
import com.dalsavel.tsm.pds.citybus.struct.Struct_RegisterSendSms;
import com.dalsavel.tsm.pds.citybus.utils.RequestUtils;
import com.dalsavel.tsm.pds.citybus.utils.ZLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 忘记密码的Presenter
 */
public class ForgetPwActivityPresenter extends BasePresenter {
    /**
     * Codes expected under the "ui to presenter" bundle key in sendMsgPresenter; only the
     * user-info and reset-info codes have a case there, and any other code falls to default and
     * changes nothing.
     */
    public static final String PROTOCOL_SAVE_FORGETPW_USERINFO = "mForgetPw_ForgetPwInfo"; //保存手机号
    public static final String PROTOCOL_SAVE_FORGETPW_SMS = "mForgetPw_ForgetPwSms"; //发送短信
    public static final String PROTOCOL_SAVE_RESETPWINFO = "mForgetPw_ResetPwInfo"; //保存重置密码信息

    public static final String PROTOCOL_SEND_FORGETPW_SMS = "mForgetPw_Send_ForgetPwSms";
    public static final String PROTOCOL_RESETPW = "mForgetPw_ResetPw";




    /** 用户输入的电话号码 */
    private String mEdt_PhoneNum = null;
    /** 用户输入的验证码 */
    private String mVertifyCode = null;
    /** 用户重置的密码 */
    private String mNewLoginPwd = null;


    public ForgetPwActivityPresenter(Context mContext, IView iView) {
        super(mContext, iView);
    }

    @Override
    public void onPresenterDestroy() {

    }

    @Override
    public Object sendMsgPresenter(Message message) {
            Bundle bundle = message.getData();
            String protocolcode = bundle.getString("ui to presenter");
            // Switching on a null String throws NullPointerException, so every message must carry
            // the "ui to presenter" key; the method only stores fields and returns null in every
            // case.
            switch (protocolcode) {
                case PROTOCOL_SAVE_FORGETPW_USERINFO://保存找回密码界面的用户电话号码
                    mEdt_PhoneNum = bundle.getString("mEdt_PhoneNum");
                    break;
                // Code and password are overwritten together, so a bundle missing either key
                // stores null for it even if an earlier message set a value.
                case PROTOCOL_SAVE_RESETPWINFO://保存重设密码时的信息
                    mVertifyCode = bundle.getString("vertifyCode");
                    mNewLoginPwd = bundle.getString("newLoginPwd");
                    break;
                default:
                    break;
            }
        return null;
    }

    @Override
    public void syncHandlerUIMsg(Message message) {
            Bundle bundle = message.getData();
            String protocolcode = bundle.getString("ui to presenter");
            // Matches the literal request codes 1003 and 1004, the same values the requests send
            // as reqCode; any other code does nothing.
            switch (protocolcode) {
                case "1003": //发送短信

                    startSendSms();
                    break;
                case "1004": //找回密码

                    // startResetPw declares Exception because of the MD5 step; a failure is only
                    // printed, so no request is sent and the view receives no reply message.
                    try {
                        startResetPw();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
    }
    /**
     * 发送找回密码短信接口
     */
    private void startSendSms() {
        ZLog.d("--forgetpw--startSendSms--");
            List<NameValuePair> params = new ArrayList<>();
            // Both requests here send operType 1, while the loss-report SMS in
            // LocalServicePresenter sends 5; userName comes from the cached nickname, not from the
            // phone number.
            params.add(new BasicNameValuePair("appId","YOUR_APP_ID"));
            params.add(new BasicNameValuePair("mobileNo",mEdt_PhoneNum));
            params.add(new BasicNameValuePair("reqCode","1003"));
            params.add(new BasicNameValuePair("operType","1"));
            params.add(new BasicNameValuePair("userName",mCacheHelper.getCacheString("nicknamekey")));
            // The request id 1003 is the same code responseResultUI puts on the SMS reply it hands
            // to the view.
            requestHTTPS("https://api.transit-card.example/unionApp/unionAppWeb/user/appSendSmsMsg.action", "1003", params);
    }
    /**
     * 重设密码接口
     */
    private void startResetPw() throws Exception {
        ZLog.d("-startResetPw-");
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("reqCode", "1004"));
            params.add(new BasicNameValuePair("mobileNo", mEdt_PhoneNum));
            params.add(new BasicNameValuePair("vertifyCode", mVertifyCode));
            // The new password leaves the device as its MD5 digest from RequestUtils, never as
            // typed.
            params.add(new BasicNameValuePair("newLoginPwd", RequestUtils.md5Digest(mNewLoginPwd)));
            params.add(new BasicNameValuePair("appId","YOUR_APP_ID"));
            params.add(new BasicNameValuePair("userName",mCacheHelper.getCacheString("nicknamekey")));
            params.add(new BasicNameValuePair("operType","1"));
            requestHTTPS("https://api.transit-card.example/unionApp/unionAppWeb/user/appResetPwd.action", "1004", params);
    }

    @Override
    public void responseResultUI(SyncNetResponse syncNetResponse) {
        ZLog.d("ResponseResultUI" + syncNetResponse.getmRequestId() + "statuscsode = " + syncNetResponse.getmStatusCode());
        Object parseObject = syncNetResponse.getmParserObject();
            // Replies whose parser produced nothing are dropped with no message to the view. The
            // two type checks are independent ifs, and each matching reply yields one message
            // tagged 1003 or 1004.
            if (parseObject != null) {
                if (parseObject instanceof Struct_RegisterSendSms) {//获取发短信的信息
                    Struct_RegisterSendSms struct_registerSendSms = (Struct_RegisterSendSms) parseObject;
                    Message mHandleMsg = Message.obtain();
                    Bundle bundle = new Bundle();

                    bundle.putString("presenter to ui", "1003");
                    bundle.putString("respStatus", struct_registerSendSms.respStatus);
                    bundle.putString("respMsg", struct_registerSendSms.respMsg);

                    mHandleMsg.setData(bundle);
                    sendMessageToUI(mHandleMsg);
                }
                if (parseObject instanceof Struct_ForgetPWDChangePWD) {//获取忘记密码后重设密码的信息
                    Struct_ForgetPWDChangePWD struct_forgetPwChangePw = (Struct_ForgetPWDChangePWD) parseObject;
                    Message mHandleMsg = Message.obtain();
                    Bundle bundle = new Bundle();

                    bundle.putString("presenter to ui", "1004");
                    bundle.putString("respStatus", struct_forgetPwChangePw.respStatus);
                    bundle.putString("respMsg", struct_forgetPwChangePw.respMsg);
                    mHandleMsg.setData(bundle);
                    sendMessageToUI(mHandleMsg);
                }
            }
    }


}
