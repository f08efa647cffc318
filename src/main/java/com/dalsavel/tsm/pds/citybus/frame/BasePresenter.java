/*
 * Base for presenters that sit between a view and the network manager. Requests go out through the
 * request helpers with one shared callback. Its unpack step reports a null result to the view as a
 * network-exception message on the main looper, caches settings from the "1037" response, then
 * hands parsing to SyncUnpackImpl. Its result step shows an error toast unless the request id is
 * listed in mRequestId, and otherwise passes the response to responseResultUI. View-side work runs
 * on the single shared SyncFrameThread looper through sendSyncMsgPresenter and syncHandlerUIMsg.
 */
package com.dalsavel.tsm.pds.citybus.frame;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.android.citylink.syncnetwork.network.INetCallBack;
import com.android.citylink.syncnetwork.network.ISyncNetManager;
import com.android.citylink.syncnetwork.network.ISyncNetManagerImpl;
import com.android.citylink.syncnetwork.network.SyncNetRequest;
import com.android.citylink.syncnetwork.network.SyncNetResponse;
import com.android.citylink.syncnetwork.utilstool.SendPackPair;
import com.android.citylink.syncnetwork.utilstool.SendPackString;
import com.android.citylink.syncnetwork.utilstool.XmlNode;
import com.dalsavel.tsm.pds.citybus.utils.DialogUtils;
import com.dalsavel.tsm.pds.citybus.utils.SharedCache;
import com.dalsavel.tsm.pds.citybus.utils.ZLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;

/**
 * presenter基类
 * 
 */
public abstract class BasePresenter implements IPresenter {

	/**
	 * Uses the runtime subclass's simple name, so each concrete presenter logs under its own name.
	 */
	protected final String TAG = getClass().getSimpleName();

	protected SharedCache mCacheHelper = null;
	protected Handler mSyncHandler = null;
	protected Handler mUIHandler = null;
	private IView mIView = null;
	protected Context mContext = null;
	/**
	 * Ids of requests whose failure must not show the error toast; an entry is removed the first
	 * time a failed response with that id arrives.
	 */
	public ArrayList<String> mRequestId = null;

	/**
	 * Bundle key for presenter-to-view messages; NETWORK_EXCEPTION is the value it carries when a
	 * request gets no result.
	 */
	public static final String PRESENT_MSG_ID = "presenter to ui";
	public static final String UI_MSG_ID = "ui to presenter";
	public static final String NETWORK_EXCEPTION = "request_net_exception";
	public static final String RESULT_ERROR = "网络繁忙,请稍后重试！";
	public ISyncNetManager mSyncNetManager = null;

	public BasePresenter(Context context, IView view) {
		mIView = view;
		mRequestId = new ArrayList<String>();
		// Keeps the application context instead of the one passed in; the cache and network
		// manager still receive the original context.
		mContext = context.getApplicationContext();
		mCacheHelper = SharedCache.getInstance(context);
		syncHandlerThread();
		// Delivers queued messages to the view on the main looper, and drops them if the view has
		// been detached.
		mUIHandler = new Handler(context.getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				if (mIView != null) {
					mIView.receiveMsgPresenter(msg);
				}
			}

		};

		mSyncNetManager = ISyncNetManagerImpl.getInstance(context);

	}

	/**
	 * One callback instance serves every request this presenter sends.
	 */
	INetCallBack mNetCallBack = new INetCallBack() {

		@Override
		public Object syncNetPerformPack(String requetid, int sparecode) {
			return syncPerformPack(requetid, sparecode);
		}

		@Override
		public Object syncNetPerformUnpack(String result, String requestId, int spareCode) {
			// The pending pack is removed before the result is checked, so this happens for both
			// failed and successful requests.
			mSyncNetManager.removeRequestPack(requestId);
			Log.d("ddddd", "requestid为:" + requestId);
			// A null result means the request failed: the view gets NETWORK_EXCEPTION under
			// PRESENT_MSG_ID plus the id under "requestid", and unpacking below still runs with
			// null.
			if (result == null) {
				if (mIView != null) {
					Message mesg = getSendMessage(PRESENT_MSG_ID, NETWORK_EXCEPTION);
					mesg.getData().putString("requestid", requestId);

					mUIHandler.sendMessage(mesg);
				}

			} else {
				// 缓存 1037 请求返回的设置
				if (requestId.equals("1037")) {
					JSONObjectSub json;
					try {
						json = new JSONObjectSub(result);
						mCacheHelper.cacheString("success", json.optString("success"));
						// Settings are cached only when "data" is an object; a missing key is
						// cached as 0 by optInt.
						if (json.optJSONObject("data") != null) {
							mCacheHelper.cacheInt("Life360Setting", json.optJSONObject("data").optInt("Life360Setting"));
							mCacheHelper.cacheInt("LoadPageImg", json.optJSONObject("data").optInt("LoadPageImg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			Object sendObject = SyncUnpackImpl.getInstance().syncNetPerformUnpack(result, requestId, spareCode);
			return sendObject;
		}

		@Override
		public void ResponseNetResultUI(SyncNetResponse object) {
			// A null response result closes the progress dialog and leads to the toast check
			// below.
			if (object.getResponseResult() == null) {
				DialogUtils.DismissProgressDialog();
				boolean isShow = true;
				if (mRequestId != null) {
					// Example: if "1037" is listed and fails, no toast appears and the entry is
					// removed, so a second failure shows the toast. The break right after remove
					// keeps the for-each loop from running on the changed list.
					for (String s : mRequestId) {
						if (object.getmRequestId().equals(s)) {
							isShow = false;
							mRequestId.remove(s);
							break;
						}
					}
				}
				if (isShow) {
					showToast(RESULT_ERROR);
				}
			} else {
				ZLog.d("ResponseNetResultUI -- stratus code =  " + object.getmStatusCode());
				responseResultUI(object);
			}
		}
	};

	/**
	 * Default pack body is empty; subclasses override it to build the body for a given request id.
	 */
	public Object syncPerformPack(String requetid, int sparecode) {
		return "";
	}

	/**
	 * Prefixes the node with "cld:" and adds the namespace declarations as attribute text; the
	 * leading spaces keep those attributes separated.
	 */
	protected String createrXmL(XmlNode xmlNode) {
		StringBuffer sBffer = new StringBuffer();
		sBffer.append(" xmlns:cld=\"http://www.fenvator.com/tsm/\"");
		sBffer.append(" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" ");
		sBffer.append(" xsi:schemaLocation=\"http://www.fenvator.com..\\xsds\\online-resp.xsd\"");
		return xmlNode.createXMLNs("cld:", sBffer.toString());
	}

	public abstract Object sendMsgPresenter(Message msg);

	/**
	 * The message is silently dropped once onClear has cleared the handler.
	 */
	public void sendSyncMsgPresenter(Message msg) {
		if (mSyncHandler != null) {
			mSyncHandler.sendMessage(msg);
		}
	}

	/**
	 * Calls the view directly on the caller's thread, unlike mUIHandler, which switches to the
	 * main looper.
	 */
	protected void sendMessageToUI(Message msg) {
		if (mIView != null) {
			mIView.receiveMsgPresenter(msg);
		} else {
			ZLog.d(" mIView  is  null " + getClass().getSimpleName());
		}
	}

	public abstract void responseResultUI(SyncNetResponse object);

	private void syncHandlerThread() {

		// Starts the shared thread only if it is not running; getLooper then blocks until the
		// looper exists, so the handler is never built on a null looper.
		if (!SyncFrameThread.getInstance().isAlive()) {
			SyncFrameThread.getInstance().start();
		}

		mSyncHandler = new Handler(SyncFrameThread.getInstance().getLooper()) {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				syncHandlerUIMsg(msg);
			}
		};
	}

	public abstract void syncHandlerUIMsg(Message msg);

	/**
	 * Sends a text body; the reply is routed back through mNetCallBack under requestId.
	 */
	protected void requestHTTP(String url, String requestId, String enity) {
		SendPackString sendPack = new SendPackString(url, mNetCallBack, requestId, 0);
		// The HTTP helpers use the POST method and the HTTPS ones HTTPS. The spare code is always 0.
		sendPack.setmMethods(SyncNetRequest.Method.POST);
		sendPack.setmPack(enity);
		mSyncNetManager.RequestSendpack(sendPack);
		ZLog.d(url + "\n" + enity);
	}
	
	protected void requestPairHTTP(String url, String requestId, List<NameValuePair> params) {
		SendPackPair sendPack = new SendPackPair(url, mNetCallBack, requestId, 0);
		sendPack.setmMethods(SyncNetRequest.Method.POST);
		// The parameters are copied, so later changes to the caller's list don't alter the queued
		// request.
		sendPack.setmList(new ArrayList<NameValuePair>(params));
		mSyncNetManager.RequestSendpack(sendPack);
	}
	
	protected void requestHTTPS(String url, String requestId, String enity) {
		SendPackString sendPack = new SendPackString(url, mNetCallBack, requestId, 0);
		sendPack.setmMethods(SyncNetRequest.Method.HTTPS);
		sendPack.setmPack(enity);
		mSyncNetManager.RequestSendpack(sendPack);
		ZLog.d(url + "\n" + enity);
	}
	
	protected void requestHTTPS(String url, String requestId, List<NameValuePair> params) {
		SendPackPair sendPack = new SendPackPair(url, mNetCallBack, requestId, 0);
		sendPack.setmMethods(SyncNetRequest.Method.HTTPS);
		sendPack.setmList(new ArrayList<NameValuePair>(params));
		mSyncNetManager.RequestSendpack(sendPack);
		ZLog.d(url + "\n" + params);
	}

	protected void showToast(String str) {
		Toast toast = Toast.makeText(mContext, str, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Takes a pooled Message whose fresh Bundle holds a single string entry.
	 */
	public Message getSendMessage(String id, String value) {
		Message msg = Message.obtain();
		Bundle bdl = new Bundle();
		bdl.putString(id, value);
		msg.setData(bdl);

		return msg;
	}

	/**
	 * After this, sendSyncMsgPresenter drops messages and sendMessageToUI only logs.
	 */
	public void onClear() {
		mNetCallBack = null;
		mSyncHandler = null;
		mUIHandler = null;
		mIView = null;
	}

}
