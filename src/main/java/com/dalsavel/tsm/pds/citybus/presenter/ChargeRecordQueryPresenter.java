/*
 * Fetches recharge records one page at a time. A "1007" UI message carries the page number, and
 * requsetChargeRecord posts it with the cached phone number and a timestamp sequence ID under
 * request ID "chargerecord". responseResultUI forwards a parsed Struct_ChargeRecord to the UI
 * tagged "1007". The reply is chosen by the parsed object's type, not by request ID, so the UI
 * sees "1007" even though the request went out as "chargerecord".
 */
package com.dalsavel.tsm.pds.citybus.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.android.citylink.syncnetwork.network.SyncNetResponse;
import com.dalsavel.tsm.pds.citybus.frame.BasePresenter;
import com.dalsavel.tsm.pds.citybus.frame.IView;
import com.dalsavel.tsm.pds.citybus.struct.Struct_ChargeRecord;
import com.dalsavel.tsm.pds.citybus.utils.RequestUtils;
import com.dalsavel.tsm.pds.citybus.utils.ZLog;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 充值记录查询
 */
public class ChargeRecordQueryPresenter extends BasePresenter {

	/**
	 * 充值记录查询协议
	 */
	public static final String PROTOCOL_CHARGERECORD = "chargerecord";

	public ChargeRecordQueryPresenter(Context activity, IView iv) {
		super(activity, iv);
	}

	@Override
	public void syncHandlerUIMsg(Message msg) {
		Bundle data = msg.getData();
		String reqcode = data.getString("ui to presenter");
		// The page is read before the switch for every code; a missing "pageNum" gives 0.
		int page = data.getInt("pageNum");
		switch (reqcode) {
		case "1007":// 充值记录查询
			requsetChargeRecord(page);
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
	 * 充值记录查询
	 * 
	 * @param page
	 *            页数
	 */
	private void requsetChargeRecord(int page) {
		ArrayList<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("appId", "YOUR_APP_ID"));
		params.add(new BasicNameValuePair("reqCode", "1007"));
		// sequenceId is taken from RequestUtils.getTimeStamp at the moment the request is built.
		params.add(new BasicNameValuePair("sequenceId", RequestUtils.getTimeStamp()));
		params.add(new BasicNameValuePair("mobileNo", mCacheHelper.getCacheString("mResp_PhoneNumber")));
		// type is always sent as "03", whatever page is asked for.
		params.add(new BasicNameValuePair("type", "03"));// 固定写
		params.add(new BasicNameValuePair("page", String.valueOf(page)));
		requestHTTPS("https://www.buscard-service.example/unionApp/unionAppWeb/user/getChargeRecordList.action",
				PROTOCOL_CHARGERECORD, params);
	}

	@Override
	public void responseResultUI(SyncNetResponse response) {
		ZLog.d("ResponseResultUI" + response.getmRequestId() + "statuscsode = " + response.getmStatusCode());
		Object respobj = response.getmParserObject();
		// With no parsed object, the UI receives nothing for this request.
		if (null == respobj) {
			return;
		}

		if (respobj instanceof Struct_ChargeRecord) {
			Struct_ChargeRecord chargeRecord = (Struct_ChargeRecord) respobj;

			Message msg = Message.obtain();
			Bundle bundle = new Bundle();
			bundle.putString("presenter to ui", "1007");
			// 响应状态
			bundle.putString("respMsg", chargeRecord.respMsg);
			bundle.putString("respStatus", chargeRecord.respStatus);
			bundle.putString("totalNum", chargeRecord.totalNum);// 判断是否有下一页的
			// The list goes under the key "tkList", not "chargelist", so the UI must read it by
			// that name.
			bundle.putParcelableArrayList("tkList", chargeRecord.chargelist);// 数据
			msg.setData(bundle);
			sendMessageToUI(msg);
		}
	}

}
