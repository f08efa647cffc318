/*
 * Runs the forgotten-password flow in two steps. First, the UI hands over its input through
 * sendMsgPresenter, which stores the phone number, verification code and new password in fields.
 * It then triggers "1003" to send an SMS code or "1004" to reset the password. Both requests read
 * those fields, so the matching store call must come first. responseResultUI tells the two replies
 * apart by parsed type and reports them to the UI tagged "1003" or "1004".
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

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 找回密码：发送验证码、重置密码
 */
public class DealPwActivityPresenter extends BasePresenter {
	
	/**
	 * 找回密码保存用户信息
	 */
	public static final String PROTOCOL_SAVE_FORGETPW_USERINFO = "mForgetPw_ForgetPwInfo";
	/**
	 * Filled only by the save-user-info message and read by both requests; null until then.
	 */
	private String mEdt_PhoneNum = null;
	/**
	 * Both this and mNewLoginPwd are filled by the "mForgetPw_ResetPwInfo" message and used only
	 * by the reset request.
	 */
	private String mVertifyCode = null;
	private String mNewLoginPwd = null;

	public DealPwActivityPresenter(Context activity, IView view) {
		super(activity, view);
	}

	@Override
	public void responseResultUI(SyncNetResponse response) {
		ZLog.d("ResponseResultUI" + response.getmRequestId() + "statuscsode = " + response.getmStatusCode());
		Object respobj = response.getmParserObject();
		if (null == respobj) {
			return;
		}
		// The two type checks are independent, so each struct maps to exactly one tag:
		// Struct_RegisterSendSms to "1003" and Struct_ForgetPWDChangePWD to "1004".
		if (respobj instanceof Struct_RegisterSendSms) {
			Struct_RegisterSendSms sendSmsRespobj = (Struct_RegisterSendSms) respobj;

			Message msg = Message.obtain();
			Bundle bundle = new Bundle();
			bundle.putString("presenter to ui", "1003");
			bundle.putString("respStatus", sendSmsRespobj.respStatus);
			bundle.putString("respMsg", sendSmsRespobj.respMsg);

			msg.setData(bundle);
			sendMessageToUI(msg);
		}
		if (respobj instanceof Struct_ForgetPWDChangePWD) {
			Struct_ForgetPWDChangePWD changePWD = (Struct_ForgetPWDChangePWD) respobj;

			Message msg = Message.obtain();
			Bundle bundle = new Bundle();
			bundle.putString("presenter to ui", "1004");
			bundle.putString("respStatus", changePWD.respStatus);
			bundle.putString("respMsg", changePWD.respMsg);
			msg.setData(bundle);
			sendMessageToUI(msg);
		}
	}

	@Override
	public void syncHandlerUIMsg(Message msg) {
		String protocolname = msg.getData().getString("ui to presenter");
		switch (protocolname) {
		case "1003":// 找回密码发送验证码
			startSendSms();
			break;
		case "1004":// 找回密码密码修改 必须加try
			// If building the reset request throws, the exception is printed and no request goes
			// out, so the UI gets no "1004" reply.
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

	@Override
	public void onPresenterDestroy() {
		
	}

	@Override
	public Object sendMsgPresenter(Message msg) {
		Bundle data = msg.getData();
		String protocolName = data.getString("ui to presenter");
		
		// Unknown codes are ignored and the method always returns null; a missing key throws
		// NullPointerException from the String switch.
		switch (protocolName) {
		case PROTOCOL_SAVE_FORGETPW_USERINFO:
			mEdt_PhoneNum = data.getString("mEdt_PhoneNum");
			
			break;
			
		case "mForgetPw_ResetPwInfo":
			// Both values are replaced together; a missing entry stores null.
			mVertifyCode = data.getString("vertifyCode");
			mNewLoginPwd = data.getString("newLoginPwd");
			
			break;
		}
		return null;
	}

	/**
	 * 找回密码发送验证码
	 */
	private void startSendSms() {
		ZLog.d("--dealpw--startSendSms--");
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("appId", "YOUR_APP_ID"));
		// mEdt_PhoneNum must already have been stored by the save-user-info message, otherwise
		// mobileNo is sent as null.
		params.add(new BasicNameValuePair("mobileNo", mEdt_PhoneNum));
		params.add(new BasicNameValuePair("reqCode", "1003"));
		// operType "2" is also sent on the reset request, so both steps of this flow carry the
		// same operation type.
		params.add(new BasicNameValuePair("operType", "2"));
		params.add(new BasicNameValuePair("userName", mCacheHelper.getCacheString("nicknamekey")));
		params.add(new BasicNameValuePair("token", mCacheHelper.getCacheString("mResp_Token")));
		requestHTTPS("https://www.buscard-service.example/unionApp/unionAppWeb/user/appSendSmsMsg.action", "1003", params);
	}

	/**
	 * 找回密码密码修改
	 */
	private void startResetPw() throws Exception {
		ZLog.d("-startResetPw-");
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("reqCode", "1004"));
		params.add(new BasicNameValuePair("mobileNo", mEdt_PhoneNum));
		params.add(new BasicNameValuePair("vertifyCode", mVertifyCode));
		// Only the RequestUtils.md5Digest result of the new password is placed in the request.
		params.add(new BasicNameValuePair("newLoginPwd", RequestUtils.md5Digest(mNewLoginPwd)));
		params.add(new BasicNameValuePair("appId", "YOUR_APP_ID"));
		params.add(new BasicNameValuePair("operType", "2"));// 重置密码
		params.add(new BasicNameValuePair("userName", mCacheHelper.getCacheString("nicknamekey")));
		params.add(new BasicNameValuePair("token", mCacheHelper.getCacheString("mResp_Token")));
		requestHTTPS("https://www.buscard-service.example/unionApp/unionAppWeb/user/appResetPwd.action", "1004", params);
	}

}
