/*
 * On creation, sends one SOAP login request to the shared manager. When the callback asks for the
 * payload, it fills a RequestParams with the login fields for the id "FindUserNew" and returns its
 * property params. The result handler reads the status code and result from the response.
 */
package com.android.citylink.syncnetwork.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.android.citylink.syncnetwork.R;
import com.android.citylink.syncnetwork.network.SyncNetRequest;
import com.android.citylink.syncnetwork.network.SyncNetResponse;
import com.android.citylink.syncnetwork.utilstool.RequestParams;
import com.android.citylink.syncnetwork.utilstool.SendPackPair;

/**
 * 
 * @description SyncNetClient交互参考
 *
 */
public class TestNetActivity extends TestBaseActivity{

	private TextView mText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.test_activity_main);
	
		requestLogin();
	}
	
	private void requestLogin(){
		// The id "FindUserNew" is what the manager checks for duplicates, so a second send before
		// the unpack callback removes the id is only logged.
		SendPackPair request = new SendPackPair("http://webservice.example/WebServices/AppServ.asmx", mNetCallBack, "FindUserNew", 0);
		request.setmNameSpace("http://tempuri.org/");
		request.setmSoapMehtod("FindUserNew");
		request.setmMethods(SyncNetRequest.Method.SOAP);
		mSyncNetManager.RequestSendpack(request);
	}
	
	@Override
	public Object syncPerformPack(String requestid, int sparecode) {
	
		RequestParams localRequestParams = new RequestParams();
		// The params start empty, so only the four properties below are sent.
		localRequestParams.clear();
		if(requestid.equals("FindUserNew")){
			localRequestParams.AddPropertyInfo("UserName", "demo_user");
			localRequestParams.AddPropertyInfo("Password", "PASSWORD_PLACEHOLDER");
			localRequestParams.AddPropertyInfo("type", "Android\ufffd\u037b\ufffd\ufffd\ufffd");
			localRequestParams.AddPropertyInfo("verify", "VERIFY_KEY_PLACEHOLDER");	
			return localRequestParams.getPropertyInfoParams();
		}
		// Any other id gets an empty string, which the worker sends as a String payload.
		return "";
	}

	@Override
	public void ResponseResultUI(SyncNetResponse result) {
		if(result != null){
			result.getmStatusCode();
			result.getResponseResult();
		}
	}
}
