/*
 * Gives the app one shared client for the cloud platform. A lazily created singleton stores the
 * app id and terminal id through ObjectStorage, and owns one NetController for a fixed service URL
 * and one single-thread executor. Each public operation either fills in defaults and hands off to
 * a fuller overload, or queues a task. That task builds a request object from the stored ids and
 * the security key, posts its form string, and parses the JSON reply. Only a resp_code of "000000"
 * reaches onSuccess. Other codes and parse failures go to onError with CloudError.ERR_NULL, and
 * every callback fires on the worker thread.
 */
package com.evmetix.library;

import android.content.Context;
import android.text.TextUtils;

import com.evmetix.library.callback.TTPCallback;
import com.evmetix.library.callback.TTPRefundCallback;
import com.evmetix.library.callback.TTPRefundCardCallback;
import com.evmetix.library.callback.TTPUserInfoCallback;
import com.evmetix.library.model.net.ReqCloudIsRegister;
import com.evmetix.library.model.net.ReqCloudLock;
import com.evmetix.library.model.net.ReqCloudLogin;
import com.evmetix.library.model.net.ReqCloudLogout;
import com.evmetix.library.model.net.ReqCloudQueryRefund;
import com.evmetix.library.model.net.ReqCloudRefund;
import com.evmetix.library.model.net.ReqCloudRegister;
import com.evmetix.library.model.net.ReqCloudUserInfoList;
import com.evmetix.library.model.net.RespCloudIRefundCardList;
import com.evmetix.library.model.net.RespCloudRefund;
import com.evmetix.library.model.net.RespCloudUserInfoListDetail;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云平台管理类
 */
public class TTPManager {
	/**
	 * Set once, inside the class lock in getTTPmaneger, and never cleared, so the first caller's
	 * context, ids and security key stay in force for the life of the process.
	 */
	private static TTPManager instance = null;
	/**
	 * Kept for the whole life of the singleton; each queued task uses it to read the stored ids
	 * and to build the form string.
	 */
	private Context context;
	/**
	 * Every postString call in this class goes through this one controller, so all operations
	 * share the same endpoint and differ only in the request body.
	 */
	private NetController conn = null;
	/**
	 * Has one worker thread, so queued requests run strictly one after another in submission
	 * order; a login queued before a logout is sent and answered before the logout starts.
	 */
	private ExecutorService pool;
	// 密钥
	private String key;
	private static final String serviceUrl = "https://api.service.example:30018/api/service";
	
	/**
	 * Private so that instances come only from getTTPmaneger.
	 */
	private TTPManager(Context context, String appId, String custid, String securityKey) {
		
		this.context = context;

		// Rewrites the stored pair when nothing is stored yet or when either value differs from
		// the arguments, so afterwards storage matches the appId and custid given here; an
		// unchanged pair is not written again.
		if (TextUtils.isEmpty(ObjectStorage.getAppId(context)) && TextUtils.isEmpty(ObjectStorage.getTerminal(context))) {
			ObjectStorage.setAppId(context, appId);
			ObjectStorage.setTerminal(context, custid);
		} else {
			if (!ObjectStorage.getAppId(context).equals(appId) || !ObjectStorage.getTerminal(context).equals(custid)) {
				ObjectStorage.setAppId(context, appId);
				ObjectStorage.setTerminal(context, custid);
			}
		}

		if (conn == null)
			conn = new NetController(context, serviceUrl);

		if (pool == null)
			pool = Executors.newSingleThreadExecutor();

		// The key lives only in memory, unlike the ids, and each request object receives it
		// through setKey before the form string is built.
		this.key = securityKey;
	}

	// 获得单例
	public synchronized static TTPManager getTTPmaneger(Context context, String appId, String custid, String securityKey) {
		// Because the method is synchronized, concurrent first calls still create only one
		// instance; later calls return that instance and ignore all four arguments, including a
		// different securityKey.
		if (instance == null) {
			instance = new TTPManager(context, appId, custid, securityKey);
		}
		return instance;
	}

	public NetController getConn() {
		return conn;
	}

	/**
	 * Returns the same single-thread executor, so any work a caller submits here waits behind
	 * pending cloud requests, and they wait behind it.
	 */
	public ExecutorService getPool() {
		return pool;
	}

	public Context getContext() {
		return this.context;
	}

	/**
	 * 查看是否注册
	 * 
	 * @param checkType
	 *            只能选择01(pos一体机编号/主机编号)、02(手机IMEI号)、03（用户号）
	 * @param checkValue
	 *            相应的参数值
	 * @param ttpCallback
	 *            如果成功则返回totalNum 记录个数，0表示没有记录，大于0表示有记录，如果失败返回错误响应码和响应消息
	 */
	public void isRegisterCloud(final String checkType, final String checkValue, final TTPCallback ttpCallback) {
		// The Thread object serves only as a Runnable: the executor calls its run() on the pool
		// thread and never starts it as a thread of its own.
		pool.execute(new Thread(new Runnable() {

			@Override
			public void run() {
				// The ids are read from ObjectStorage when the task runs, not when it is queued,
				// so they reflect storage at that moment.
				ReqCloudIsRegister cIsRegister = new ReqCloudIsRegister(ObjectStorage.getAppId(context), ObjectStorage.getTerminal(context),context);
				cIsRegister.setKey(key);
				cIsRegister.setCheckType(checkType);
				cIsRegister.setCheckValue(checkValue);
				// This check always sends channel flag "02"; the caller cannot choose it.
				cIsRegister.setChannelFlag("02");
				String requestBody = cIsRegister.toFormString(context);
				// Blocks the single worker thread until the reply arrives, which holds back every
				// request queued after this one.
				String response = conn.postString(requestBody);
				// If the response is not JSON, or lacks resp_code or resp_msg, the exception is
				// printed and onError is called with ERR_NULL.
				try {
					JSONObject json = new JSONObject(response);
					String respCode = json.getString("resp_code");
					String respMsg = json.getString("resp_msg");
					if ("000000".equals(respCode)) {
						// The record count is passed on as the raw string from the reply; nothing
						// here parses it as a number.
						ttpCallback.onSuccess(json.getString("totalNum"));
					} else {
						ttpCallback.onError(CloudError.ERR_NULL, respMsg == null ? "请求失败" : respMsg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ttpCallback.onError(CloudError.ERR_NULL, "请求失败");
				}
			}
		}));
	}

	/**
	 * 云平台注册
	 * 
	 * @param userId
	 *            手机IMEI号
	 * @param userName
	 *            手机用户昵称
	 * @param password
	 *            密码
	 * @param mobileNo
	 *            手机号
	 * @param userType
	 *            类型
	 * @param ttpCallback
	 *            如果成功则返回平台用户号，如果失败返回错误响应码和响应消息
	 */
	public void registerCloud(String userId, String userName, String password, String mobileNo, String userType,
			TTPCallback ttpCallback) {
		// Fills the remaining fields of the full overload: empty sex, area code "86", empty email,
		// empty appSeid and channel flag "02".
		registerCloud(userId, userName, password, "", mobileNo, "86", "", userType, "", "02", ttpCallback);
	}

	/**
	 * @param userId
	 *            手机IMEI号
	 * @param userName
	 *            手机用户昵称
	 * @param password
	 *            密码
	 * @param sexText
	 *            性别
	 * @param mobileNo
	 *            手机号码
	 * @param areaCode
	 *            国家区域码 86
	 * @param emailNo
	 *            邮箱号
	 * @param userType
	 *            类型
	 * @param appSeid
	 *            应用id
	 * @param channelFlag
	 *            渠道标识 02终端
	 * @param ttpCallback
	 *            如果成功则返回平台用户号，如果失败返回错误响应码和响应消息
	 */
	public void registerCloud(final String userId, final String userName, final String password, final String sexText,
			final String mobileNo, final String areaCode, final String emailNo, final String userType, final String appSeid,
			final String channelFlag, final TTPCallback ttpCallback) {
		pool.execute(new Thread(new Runnable() {

			@Override
			public void run() {
				ReqCloudRegister cRegister = new ReqCloudRegister(ObjectStorage.getAppId(context), ObjectStorage.getTerminal(context),context);
				cRegister.setKey(key);
				cRegister.setUserId(userId);
				cRegister.setUserName(userName);
				cRegister.setPassword(password);
				cRegister.setSexText(sexText);
				cRegister.setMobileNo(mobileNo);
				cRegister.setAreaCode(areaCode);
				cRegister.setEmailNo(emailNo);
				cRegister.setUserType(userType);
				cRegister.setAppSeid(appSeid);
				cRegister.setChannelFlag(channelFlag);
				// The form string is built on the worker thread from the setters above, so all ten
				// fields must be set before this call.
				String requestBody = cRegister.toFormString(context);

				String response = conn.postString(requestBody);
				try {
					JSONObject json = new JSONObject(response);
					String respCode = json.getString("resp_code");
					String respMsg = json.getString("resp_msg");
					if ("000000".equals(respCode)) {
						// On success the caller receives the platform user number from customerId;
						// a success reply without that field throws and ends in onError instead.
						ttpCallback.onSuccess(json.getString("customerId"));
					} else {
						ttpCallback.onError(CloudError.ERR_NULL, respMsg == null ? "请求失败" : respMsg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ttpCallback.onError(CloudError.ERR_NULL, "请求失败");
				}
			}
		}));
	}

	/**
	 * 云平台登录
	 * 
	 * @param userName
	 *            手机IMEI号
	 * @param password
	 *            密码
	 * @param ttpCallback
	 *            如果成功则返回平台用户号，如果失败返回错误响应码和响应消息
	 */
	public void cloudUserLogin(String userName, String password, TTPCallback ttpCallback) {
		// The single name argument is placed in the userId slot of the full overload, with empty
		// mobileNo and appName and channel flag "02".
		cloudUserLogin(userName, password, "", "", "02", ttpCallback);
	}

	/**
	 * 云平台登录
	 * 
	 * @param userId
	 *            手机IMEI号
	 * @param password
	 *            密码
	 * @param mobileNo
	 *            手机号
	 * @param appName
	 *            商户号
	 * @param channelFlag
	 *            渠道标识
	 * @param ttpCallback
	 *            如果成功则返回平台用户号，如果失败返回错误响应码和响应消息
	 */
	public void cloudUserLogin(final String userId, final String password, final String mobileNo, final String appName,
			final String channelFlag, final TTPCallback ttpCallback) {
		pool.execute(new Thread(new Runnable() {

			@Override
			public void run() {

				ReqCloudLogin cLogin = new ReqCloudLogin(ObjectStorage.getAppId(context), ObjectStorage.getTerminal(context),context);
				cLogin.setKey(key);
				cLogin.setUserId(userId);
				cLogin.setPassword(password);
				cLogin.setMobileNo(mobileNo);
				cLogin.setAppName(appName);
				cLogin.setChannelFlag(channelFlag);
				String requestBody = cLogin.toFormString(context);

				String response = conn.postString(requestBody);
				try {
					JSONObject json = new JSONObject(response);
					String respCode = json.getString("resp_code");
					String respMsg = json.getString("resp_msg");
					if ("000000".equals(respCode)) {
						// The login reply is reduced to its customerId string; that value is what
						// cloudUserLogout and the query methods expect as customerId.
						ttpCallback.onSuccess(json.getString("customerId"));
					} else {
						ttpCallback.onError(CloudError.ERR_NULL, respMsg == null ? "请求失败" : respMsg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ttpCallback.onError(CloudError.ERR_NULL, "请求失败");
				}
			}
		}));
	}

	/**
	 * 云平台退出
	 * 
	 * @param customerId
	 * @param ttpCallback
	 *            如果成功则返回成功退出，如果失败返回错误响应码和响应消息
	 */
	public void cloudUserLogout(String customerId, TTPCallback ttpCallback) {
		// Sends an empty quitType and channel flag "02", leaving the choice of what to log out to
		// the server.
		cloudUserLogout(customerId, "", "02", ttpCallback);
	}

	/**
	 * 云平台退出
	 * 
	 * @param customerId
	 * @param quitType
	 *            01指退出一个,如填写customerId那么退出相应的,默认退出全部
	 * @param channelFlag
	 *            渠道标志
	 * @param ttpCallback
	 *            如果成功则返回成功退出，如果失败返回错误响应码和响应消息
	 */
	public void cloudUserLogout(final String customerId, final String quitType, final String channelFlag,
			final TTPCallback ttpCallback) {
		pool.execute(new Thread(new Runnable() {

			@Override
			public void run() {
				ReqCloudLogout cLogout = new ReqCloudLogout(ObjectStorage.getAppId(context), ObjectStorage.getTerminal(context),context);
				cLogout.setKey(key);
				cLogout.setCustomerId(customerId);
				cLogout.setQuitType(quitType);
				cLogout.setChannelFlag(channelFlag);
				String requestBody = cLogout.toFormString(context);

				String response = conn.postString(requestBody);
				try {
					JSONObject json = new JSONObject(response);
					String respCode = json.getString("resp_code");
					String respMsg = json.getString("resp_msg");
					if ("000000".equals(respCode)) {
						// Success yields a fixed text; the reply holds nothing besides the two
						// codes that this method reads.
						ttpCallback.onSuccess("成功退出");
					} else {
						ttpCallback.onError(CloudError.ERR_NULL, respMsg == null ? "请求失败" : respMsg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ttpCallback.onError(CloudError.ERR_NULL, "请求失败");
				}
			}
		}));
	}

	/**
	 * 获取平台用户信息列表，查询标志为2
	 * 
	 * @param customerId
	 *            平台用户号
	 * @param ttpUserInfoCallback
	 */
	public void getCloudUserInfoList(String customerId, TTPUserInfoCallback ttpUserInfoCallback) {
		// Uses query flag "2", an empty account number, queryType "00", pageFlag "00" and empty
		// paging values, so customerId is the only caller input.
		getCloudUserInfoList("2", customerId, "", "00", "00", "", "", "02", ttpUserInfoCallback);
	}

	/**
	 * 获取平台用户信息列表
	 * 
	 * @param queryFlag
	 *            查询标志：1-平台用户，2-云平台MPOS标准版
	 * @param customerId
	 *            平台用户号,查询标识1的时候，平台用户号不能为空
	 * @param accountNo
	 *            如果为空时，会返回该平台用户帐号相关的所有信息
	 * @param queryType
	 *            00, 表示流水从最近日期向最远日期顺序排列，01表示与上面情况相反。
	 * @param pageFlag
	 *            0表示不分页，1表示分页。查询标识2的时候，分页标志不影响，因为都是分页的
	 * @param turnPageBeginPos
	 *            分页的时候启用，查询的起始位置,例如：1//查询标识为2 的下一页一般由上面返回的turnPageBeginPos
	 * @param turnPageShowNum
	 *            分页的时候启用，每页显示的条目,例如：10
	 * @param channelFlag
	 *            渠道标识
	 * @param ttpUserInfoCallback
	 *            成功或失败回调
	 */
	public void getCloudUserInfoList(final String queryFlag, final String customerId, final String accountNo, final String queryType,
			final String pageFlag, final String turnPageBeginPos, final String turnPageShowNum, final String channelFlag,
			final TTPUserInfoCallback ttpUserInfoCallback) {

		// Checked on the calling thread before anything is queued, so this onError runs
		// synchronously on the caller's thread, unlike the replies handled below.
		if ("1".equals(queryFlag) && TextUtils.isEmpty(customerId)) {
			ttpUserInfoCallback.onError(CloudError.ERR_PARAMS, "查询标识为1 平台用户号不能为空");
			return;
		}
		// Rejects only pageFlag "01" when both paging values are empty; with pageFlag "01", an
		// empty begin position and a show count of "10", the check passes and the request is sent.
		if ("01".equals(pageFlag) && TextUtils.isEmpty(turnPageBeginPos) && TextUtils.isEmpty(turnPageShowNum)) {
			ttpUserInfoCallback.onError(CloudError.ERR_PARAMS, "分页标志为1 翻页起始位置和每页显示条目不能为空");
			return;
		}
		pool.execute(new Thread(new Runnable() {

			@Override
			public void run() {
				ReqCloudUserInfoList cUserInfoList = new ReqCloudUserInfoList(ObjectStorage.getAppId(context), ObjectStorage.getTerminal(context),context);
				cUserInfoList.setKey(key);
				cUserInfoList.setQueryFlag(queryFlag);
				cUserInfoList.setCustomerId(customerId);
				cUserInfoList.setAccountNo(accountNo);
				cUserInfoList.setQueryType(queryType);
				cUserInfoList.setPageFlag(pageFlag);
				cUserInfoList.setTurnPageBeginPos(turnPageBeginPos);
				cUserInfoList.setTurnPageShowNum(turnPageShowNum);
				cUserInfoList.setChannelFlag(channelFlag);
				String requestBody = cUserInfoList.toFormString(context);

				String response = conn.postString(requestBody);
				try {
					JSONObject json = new JSONObject(response);
					String respCode = json.getString("resp_code");
					String respMsg = json.getString("resp_msg");
					if ("000000".equals(respCode)) {
						// Removing the square brackets turns a one-element iUserBindAccountIcoll
						// array into the bare text of its single object, and that text is what
						// getObject parses.
						RespCloudUserInfoListDetail ccRespCloudUserInfoListDetail = RespCloudUserInfoListDetail.getObject(json.getString(
								"iUserBindAccountIcoll").replace("[", "").replace("]", ""));
						if (ccRespCloudUserInfoListDetail != null) {
							// Paging values come from the top level of the reply and are copied
							// onto the detail, so the caller can pass the returned
							// turnPageBeginPos to the next page request.
							ccRespCloudUserInfoListDetail.setTurnPageTotalNum(json.getString("turnPageTotalNum"));
							ccRespCloudUserInfoListDetail.setTurnPageBeginPos(json.getString("turnPageBeginPos"));
							ccRespCloudUserInfoListDetail.setTurnPageShowNum(json.getString("turnPageShowNum"));
							ttpUserInfoCallback.onSuccess(ccRespCloudUserInfoListDetail);
						} else {
							// A null from getObject is reported as an error with the server's
							// message even though resp_code signalled success.
							ttpUserInfoCallback.onError(CloudError.ERR_NULL,
									respMsg == null ? "请求失败" : respMsg);
						}
					} else {
						ttpUserInfoCallback.onError(CloudError.ERR_NULL, respMsg == null ? "请求失败" : respMsg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ttpUserInfoCallback.onError(CloudError.ERR_NULL, "请求失败");
				}
			}
		}));
	}

	/**
	 * 平台子用户锁定
	 * 
	 * @param customerId
	 *            平台子用户号
	 * @param lockState
	 *            锁定状态 0正常 1管理员锁定 2系统锁定
	 * @param reason
	 * @param cardId
	 *            管理员ID编号
	 * @param qrAccountNo
	 *            管理员账号
	 * @param ttpCallback
	 *            锁定成功或失败
	 */
	public void lockCloud(String customerId, String lockState, String reason, String cardId, String qrAccountNo,
			final TTPCallback ttpCallback) {
		// Fixes actionType "01", channel "02" and language "01"; lockState and the other inputs
		// pass through unchanged.
		lockUnlockCloud(customerId, "01", lockState, reason, cardId, qrAccountNo, "02", "01", ttpCallback);
	}

	/**
	 * 平台子用户解锁
	 * 
	 * @param customerId
	 *            平台子用户号：必填
	 * @param lockState
	 *            锁定状态：0表示为解除锁定,默认
	 * @param reason
	 *            解锁原因：非必填
	 * @param cardId
	 *            管理员ID编号：非必填
	 * @param qrAccountNo
	 *            管理员账号：非必填
	 * @param ttpCallback
	 *            解锁成功或失败
	 */
	public void unlockCloud(String customerId, String lockState, String reason, String cardId, String qrAccountNo,
			final TTPCallback ttpCallback) {
		// Identical to lockCloud apart from actionType "02"; lockState is still whatever the
		// caller passes.
		lockUnlockCloud(customerId, "02", lockState, reason, cardId, qrAccountNo, "02", "01", ttpCallback);
	}

	/**
	 * 平台子用户 锁定与解锁
	 * 
	 * @param customerId
	 *            平台子用户号
	 * @param actionType
	 *            操作 01-锁定，02-解锁
	 * @param lockState
	 *            锁定状态 0表示为解除锁定,默认 1管理员锁定 2系统锁定
	 * @param reason
	 *            原因
	 * @param cardId
	 *            管理员ID编号
	 * @param qrAccountNo
	 *            管理员账号
	 * @param channelNo
	 *            渠道标识
	 * @param language
	 *            语言 CN为简体中文,HK为繁体中文,US为美国英语
	 * @param ttpCallback
	 *            锁定与解锁成功或失败
	 */
	public void lockUnlockCloud(final String customerId, final String actionType, final String lockState, final String reason,
			final String cardId, final String qrAccountNo, final String channelNo, final String language, final TTPCallback ttpCallback) {
		pool.execute(new Thread(new Runnable() {

			@Override
			public void run() {
				// Unlike most request classes here, ReqCloudLock gets no context in its
				// constructor; the context is handed over only to toFormString.
				ReqCloudLock cLock = new ReqCloudLock(ObjectStorage.getAppId(context), ObjectStorage.getTerminal(context));
				cLock.setKey(key);
				cLock.setCustomerId(customerId);
				cLock.setChannelNo(channelNo);
				cLock.setLanguage(language);
				cLock.setActionType(actionType);
				cLock.setLockState(lockState);
				cLock.setReason(reason);
				cLock.setCard_id(cardId);
				cLock.setQrAccountNo(qrAccountNo);
				String requestBody = cLock.toFormString(context);

				String response = conn.postString(requestBody);
				try {
					JSONObject json = new JSONObject(response);
					String respCode = json.getString("resp_code");
					String respMsg = json.getString("resp_msg");
					if ("000000".equals(respCode)) {
						// On success the callback gets the server's message text rather than any
						// data field.
						ttpCallback.onSuccess(respMsg);
					} else {
						ttpCallback.onError(CloudError.ERR_NULL, respMsg == null ? "请求失败" : respMsg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ttpCallback.onError(CloudError.ERR_NULL, "请求失败");
				}
			}
		}));
	}

	/**
	 * 退款
	 * 
	 * @param customerId
	 *            平台用户的号
	 * @param actionFlag
	 *            操作标志
	 * @param accountNo
	 *            平台帐号
	 * @param refundOrderId
	 *            原消费交易订单号
	 * @param refundTxnAmt
	 * @param payChannel
	 *            退款的方式
	 * @param ttpCallback
	 */
	public void refundCloud(String customerId, String actionFlag, String accountNo, String refundOrderId, String refundTxnAmt,
			String payChannel, final TTPRefundCallback ttpCallback) {
		// Supplies an empty payAccountNo, channel "02" and language "01".
		refundCloud(customerId, actionFlag, accountNo, refundOrderId, refundTxnAmt, payChannel, "", "02", "01", ttpCallback);
	}

	/**
	 * 退款
	 * 
	 * @param customerId
	 *            平台用户号
	 * @param actionFlag
	 *            操作标志： 01:查询商户的余额 02:查询本商户的历史收款记录并退款
	 * @param accountNo
	 *            帐号,flag=1,该参数不能为空,否则查询余额失败
	 * @param refundOrderId
	 *            原消费交易订单号
	 * @param refundTxnAmt
	 *            退款金额（单位：元）
	 * @param payChannel
	 *            0表示现金,1：支付宝，2：微信
	 * @param payAccountNo
	 *            以微信、支付宝方式退款时，用户支付帐号必填。
	 * @param channelNo
	 *            渠道号
	 * @param language
	 *            语言 CN为简体中文,HK为繁体中文,US为美国英语
	 * @param ttpCallback
	 */
	public void refundCloud(final String customerId, final String actionFlag, final String accountNo, final String refundOrderId,
			final String refundTxnAmt, final String payChannel, final String payAccountNo, final String channelNo, final String language,
			final TTPRefundCallback ttpCallback) {
		pool.execute(new Thread(new Runnable() {

			@Override
			public void run() {
				// Like ReqCloudLock, this request is built without a context; the context reaches
				// it only through toFormString.
				ReqCloudRefund cRefund = new ReqCloudRefund(ObjectStorage.getAppId(context), ObjectStorage.getTerminal(context));
				cRefund.setKey(key);
				cRefund.setCustomerId(customerId);
				cRefund.setChannelNo(channelNo);
				cRefund.setLanguage(language);
				cRefund.setActionFlag(actionFlag);
				cRefund.setAccountNo(accountNo);
				cRefund.setRefundOrderId(refundOrderId);
				cRefund.setRefundTxnAmt(refundTxnAmt);
				cRefund.setPayChannel(payChannel);
				cRefund.setPayAccountNo(payAccountNo);
				String requestBody = cRefund.toFormString(context);

				String response = conn.postString(requestBody);
				try {
					JSONObject json = new JSONObject(response);
					String respCode = json.getString("resp_code");
					String respMsg = json.getString("resp_msg");
					if ("000000".equals(respCode)) {
						// response_detail holds JSON text, not a nested object, so it is read as a
						// string and parsed a second time. A missing field throws and is reported
						// through onError.
						String responseDetail = json.getString("response_detail");
						JSONObject jResponseDetail = new JSONObject(responseDetail);
						// Only three fields of the detail are copied over; if any of them is
						// missing, getString throws and the caller gets onError, although
						// resp_code reported success.
						RespCloudRefund refundResult = new RespCloudRefund();
						refundResult.setRefundOrderId(jResponseDetail.getString("refundOrderId"));
						refundResult.setRefundTxnAmt(jResponseDetail.getString("refundTxnAmt"));
						refundResult.setRefundQueryId(jResponseDetail.getString("refundQueryId"));
						ttpCallback.onSuccess(refundResult);
					} else {
						ttpCallback.onError(CloudError.ERR_NULL, respMsg == null ? "请求失败" : respMsg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ttpCallback.onError(CloudError.ERR_NULL, "请求失败");
				}
			}
		}));
	}

	/**
	 * 查询退款 默认查询全部
	 * 
	 * @param customerId
	 * @param ttpRefundCardCallback
	 */
	public void queryRefundCloud(String customerId, TTPRefundCardCallback ttpRefundCardCallback) {
		// All filters and reserved fields are empty, and only channel flag "02" is set.
		queryRefundCloud(customerId, "", "", "", "", "", "02", "", "", "", "", "", "", "", ttpRefundCardCallback);
	}

	/**
	 * 查询退款
	 * 
	 * @param customerId
	 *            平台用户号
	 * @param accountNo
	 *            平台帐号
	 * @param cardType
	 *            卡类型
	 * @param tranType
	 *            交易类型
	 * @param tranStatus
	 *            交易状态 0-正常，1-退款
	 * @param refoundFlag
	 *            是否可以进行退款操作 0-否，1-是
	 * @param ttpRefundCardCallback
	 *            回调
	 */
	public void queryRefundCloud(String customerId, String accountNo, String cardType, String tranType, String tranStatus,
			String refoundFlag, TTPRefundCardCallback ttpRefundCardCallback) {
		// Passes the six filters through with channel "02", while the dates and all five reserved
		// fields stay empty.
		queryRefundCloud(customerId, accountNo, cardType, tranType, tranStatus, refoundFlag, "02", "", "", "", "", "", "", "",
				ttpRefundCardCallback);
	}

	/**
	 * 查询退款
	 * 
	 * @param customerId
	 *            平台用户号
	 * @param accountNo
	 *            平台帐号
	 * @param cardType
	 *            卡类型
	 * @param tranType
	 *            交易类型 1消费
	 * @param tranStatus
	 *            交易状态
	 * @param refoundFlag
	 *            是否可以进行退款操作 0-否，1-是
	 * @param channelFlag
	 *            渠道标识
	 * @param beginDate
	 *            起始时间
	 * @param endDate
	 *            结束时间
	 * @param preField1
	 *            预留
	 * @param preField2
	 *            预留
	 * @param preField3
	 *            预留
	 * @param preField4
	 *            预留
	 * @param preField5
	 *            预留
	 * @param ttpRefundCardCallback
	 *            回调
	 */
	public void queryRefundCloud(final String customerId, final String accountNo, final String cardType, final String tranType,
			final String tranStatus, final String refoundFlag, final String channelFlag, final String beginDate,
			final String endDate, final String preField1, final String preField2, final String preField3, final String preField4,
			final String preField5, final TTPRefundCardCallback ttpRefundCardCallback) {
		pool.execute(new Thread(new Runnable() {

			@Override
			public void run() {
				ReqCloudQueryRefund cQueryRefund = new ReqCloudQueryRefund(ObjectStorage.getAppId(context), ObjectStorage
						.getTerminal(context),context);
				cQueryRefund.setKey(key);
				cQueryRefund.setCustomerId(customerId);
				cQueryRefund.setChannelFlag(channelFlag);
				cQueryRefund.setAccountNo(accountNo);
				cQueryRefund.setCardType(cardType);
				cQueryRefund.setTranType(tranType);
				cQueryRefund.setTranStatus(tranStatus);
				cQueryRefund.setRefoundFlag(refoundFlag);
				cQueryRefund.setBeginDate(beginDate);
				cQueryRefund.setEndDate(endDate);
				cQueryRefund.setPreField1(preField1);
				cQueryRefund.setPreField2(preField2);
				cQueryRefund.setPreField3(preField3);
				cQueryRefund.setPreField4(preField4);
				cQueryRefund.setPreField5(preField5);
				String requestBody = cQueryRefund.toFormString(context);

				String response = conn.postString(requestBody);
				try {
					JSONObject json = new JSONObject(response);
					String respCode = json.getString("resp_code");
					String respMsg = json.getString("resp_msg");
					if ("000000".equals(respCode)) {
						// Same bracket stripping as in the user info list: a one-element
						// iRefundCardList becomes the object text handed to getObject.
						RespCloudIRefundCardList list = RespCloudIRefundCardList.getObject(json.getString("iRefundCardList").replace(
								"[", "").replace("]", ""));
						if (list != null) {
							ttpRefundCardCallback.onSuccess(list);
						} else {
							// As in getCloudUserInfoList, a null list after a success code is
							// reported through onError with the server's message.
							ttpRefundCardCallback.onError(CloudError.ERR_NULL,
									respMsg == null ? "请求失败" : respMsg);
						}
					} else {
						ttpRefundCardCallback.onError(CloudError.ERR_NULL, respMsg == null ? "请求失败"
								: respMsg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ttpRefundCardCallback.onError(CloudError.ERR_NULL, "请求失败");
				}
			}
		}));
	}
}
