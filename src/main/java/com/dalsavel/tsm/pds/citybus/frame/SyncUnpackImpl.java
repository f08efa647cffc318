/*
 * Turns the JSON text of a network response into a typed result object chosen by the request id
 * string, for the SyncUnpack interface. One shared instance is created lazily by getInstance.
 * syncNetPerformUnpack parses the text once, switches on the id and copies named fields with
 * optString; for responses that carry lists it builds an ArrayList of beans from a JSON array.
 * News responses go through parseNewsInfo, which parses the raw string again on its own. getAid
 * and isSelectCommand scan hex APDU strings for a select command and cut out the bytes that follow
 * its length byte.
 */
package com.dalsavel.tsm.pds.citybus.frame;

import com.android.citylink.syncnetwork.utilstool.SyncUnpack;
import com.dalsavel.tsm.pds.citybus.struct.AdvertInfosBean;
import com.dalsavel.tsm.pds.citybus.struct.ListNewsBean;
import com.dalsavel.tsm.pds.citybus.struct.NetworkBean;
import com.dalsavel.tsm.pds.citybus.struct.PicInfosBean;
import com.dalsavel.tsm.pds.citybus.struct.ServiceRecordlistBean;
import com.dalsavel.tsm.pds.citybus.struct.Struck_CardMake;
import com.dalsavel.tsm.pds.citybus.struct.Struck_NetWorkInfo;
import com.dalsavel.tsm.pds.citybus.struct.Struct_360_setting;
import com.dalsavel.tsm.pds.citybus.struct.Struct_Advance;
import com.dalsavel.tsm.pds.citybus.struct.Struct_Advert;
import com.dalsavel.tsm.pds.citybus.struct.Struct_AdvertImg;
import com.dalsavel.tsm.pds.citybus.struct.Struct_AppInfo;
import com.dalsavel.tsm.pds.citybus.struct.Struct_AutoLogin;
import com.dalsavel.tsm.pds.citybus.struct.Struct_BindQuery;
import com.dalsavel.tsm.pds.citybus.struct.Struct_ChangeLoginPW;
import com.dalsavel.tsm.pds.citybus.struct.Struct_Charge;
import com.dalsavel.tsm.pds.citybus.struct.Struct_ChargeRecord;
import com.dalsavel.tsm.pds.citybus.struct.Struct_ForgetPWDChangePWD;
import com.dalsavel.tsm.pds.citybus.struct.Struct_GetBalance;
import com.dalsavel.tsm.pds.citybus.struct.Struct_Life_Adver;
import com.dalsavel.tsm.pds.citybus.struct.Struct_LoginAccount;
import com.dalsavel.tsm.pds.citybus.struct.Struct_Loss;
import com.dalsavel.tsm.pds.citybus.struct.Struct_LossReport;
import com.dalsavel.tsm.pds.citybus.struct.Struct_Make;
import com.dalsavel.tsm.pds.citybus.struct.Struct_MakeRecord;
import com.dalsavel.tsm.pds.citybus.struct.Struct_NewsInfo;
import com.dalsavel.tsm.pds.citybus.struct.Struct_RegisterAccount;
import com.dalsavel.tsm.pds.citybus.struct.Struct_RegisterSendSms;
import com.dalsavel.tsm.pds.citybus.struct.Struct_ReqRefund;
import com.dalsavel.tsm.pds.citybus.struct.Struct_TKdata;
import com.dalsavel.tsm.pds.citybus.ui.CardRecord;
import com.dalsavel.tsm.pds.citybus.ui.ChargeRecoed;
import com.dalsavel.tsm.pds.citybus.ui.RefundRecord;
import com.dalsavel.tsm.pds.citybus.utils.ByteUtils;
import com.dalsavel.tsm.pds.citybus.utils.SharedCache;
import com.dalsavel.tsm.pds.citybus.utils.ZLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no per-call state, so the single instance can unpack any response from any caller; its
 * only field is the shared instance itself.
 */
public class SyncUnpackImpl implements SyncUnpack {
	/**
	 * Null until the first getInstance call, then set once and never reset.
	 */
	private static SyncUnpackImpl mSyncUnpack = null;

	/**
	 * Private so that instances come only from getInstance.
	 */
	private SyncUnpackImpl() {

	}

	/**
	 * The outer null check skips the lock once the instance exists; the inner check, under the
	 * class lock, stops two threads that both saw null from each building their own instance.
	 */
	public static SyncUnpack getInstance() {
		if (mSyncUnpack == null) {
			synchronized (SyncUnpackImpl.class) {
				if (mSyncUnpack == null) {
					mSyncUnpack = new SyncUnpackImpl();
				}
			}
		}
		return mSyncUnpack;
	}

	/**
	 * 根据请求编号把返回的 JSON 数据解析成对应的结构体
	 */
	@Override
	public Object syncNetPerformUnpack(String result, String requestid,
			int sparecode) {

		// Only the request id is logged; the response body may hold account data and is not.
		ZLog.d("response:requestid --->" + requestid);

		try {
			// Only the cases that cast it to their struct type use this variable; the other cases
			// return a local of their own.
			Object struct = null;
			// A null response text skips all parsing and ends at the final null return.
			if (result != null) {

				// The text is parsed once here for every case, and malformed JSON throws into the
				// catch below, which ends the call with null. JSONObjectSub is assigned to a
				// JSONObject variable, so it is a subclass of JSONObject.
				JSONObject objo = new JSONObjectSub(result);

				// 如果网络请求获取的返回数据不为空，没有问题的话
				switch (requestid) {

				case "1029":
					Struct_LossReport report = new Struct_LossReport();
					// optString returns an empty string for a missing key, so these fields are
					// empty rather than null when the server omits them.
					report.respMsg = objo.optString("respMsg");
					report.respStatus = objo.optString("respStatus");
					return report;
				// 新闻模块解包 1034
				case "1034":
					// The raw text is stored before parsing, so it is cached even when
					// parseNewsInfo fails and returns null.
					SharedCache.getInstance(null).cacheString("REQCODE_NEWS", result);
					// parseNewsInfo parses result again itself; the objo built above is not used
					// on this path.
					return parseNewsInfo(result);
				case "1035":
					Struct_Life_Adver life_adver = new Struct_Life_Adver();
					// For this id the success and message keys fill reqCode and respMsg, unlike
					// the respStatus and respMsg keys that most other ids read.
					life_adver.reqCode = objo.optString("success");
					life_adver.respMsg = objo.optString("message");
					JSONArray jsonAdvers = objo.optJSONArray("data");
					// An absent or empty data array leaves advertInfo unassigned instead of
					// setting an empty list.
					if(jsonAdvers != null && jsonAdvers.length() > 0){
						int size = jsonAdvers.length();
						ArrayList<AdvertInfosBean> refundList = new ArrayList<>();
						for(int i = 0; i < size; i++){
							// optJSONObject returns null for an element that is not an object; the
							// optString call after it then throws, and the whole call returns null
							// through the outer catch.
							JSONObject object = jsonAdvers.optJSONObject(i);
							AdvertInfosBean info = new AdvertInfosBean();
							info.picture = object.optString("PIC_URL");
							info.url = object.optString("CONTENT_URL");
							// Reads the same PIC_URL, CONTENT_URL and SHOWTYPE_Name keys as case
							// 1027, but stores them in AdvertInfosBean fields instead.
							info.isSkip = object.optString("SHOWTYPE_Name");
							refundList.add(info);
						}
						life_adver.advertInfo = refundList;
					}
					return life_adver;
				case "1037":
					Struct_360_setting struct_360_setting = new Struct_360_setting();
					// Only the success key is read; any other key in the response is ignored.
					struct_360_setting.success = objo.optString("success");
					return struct_360_setting;
				// 广告信息解包 1036
				case "1036":
					Struct_Advert advert = new Struct_Advert();
					advert.respMsg = objo.optString("message");
					advert.respStatus = objo.optString("success");
					JSONArray jsonAdvert = objo.optJSONArray("data");
					if(jsonAdvert != null && jsonAdvert.length() > 0){
						int size = jsonAdvert.length();
						ArrayList<AdvertInfosBean> refundList = new ArrayList<>();
						for(int i = 0; i < size; i++){
							JSONObject object = jsonAdvert.optJSONObject(i);
							AdvertInfosBean info = new AdvertInfosBean();
							// Cases 1036 and 1032 read AD_PICTURE and AD_URL, whereas 1035 fills
							// the same bean fields from PIC_URL and CONTENT_URL.
							info.picture = object.optString("AD_PICTURE");
							info.url = object.optString("AD_URL");
							refundList.add(info);
						}
						advert.advertInfo = refundList;
					}
					return advert;
				// 服务历史记录查询 2005
				case "2005":
					// Cases 2005 and 2006 build the same Struct_MakeRecord from the same keys as
					// separate copies, so a key changed in one case stays unchanged in the other.
					struct = new Struct_MakeRecord();
					((Struct_MakeRecord) struct).respMsg = objo
							.optString("respMsg");
					((Struct_MakeRecord) struct).respStatus = objo
							.optString("respStatus");
					JSONArray jsonRecordlist = objo.optJSONArray("serviceRecordlist");
					// serviceRecordlist is assigned only when the array is present and non-empty;
					// otherwise this method leaves it unassigned.
					if(jsonRecordlist != null && jsonRecordlist.length() > 0){
						int size = jsonRecordlist.length();
						ArrayList<ServiceRecordlistBean> serviceRecordlist = new ArrayList<>();
						for(int i = 0; i < size; i++){
							JSONObject jsonObject = jsonRecordlist.optJSONObject(i);
							ServiceRecordlistBean bean = new ServiceRecordlistBean();
							bean.cardType = jsonObject.optString("cardType");
							bean.pName = jsonObject.optString("pName");
							bean.pNo = jsonObject.optString("pNo");
							bean.serial = jsonObject.optString("serial");
							bean.time = jsonObject.optString("time");
							bean.serviceType = jsonObject.optString("serviceType");
							bean.status = jsonObject.optString("status");
							serviceRecordlist.add(bean);
						}
						((Struct_MakeRecord) struct).serviceRecordlist = serviceRecordlist;
					}
					
					return struct;
					// 服务历史记录查询 2006
				case "2006":
					struct = new Struct_MakeRecord();
					((Struct_MakeRecord) struct).respMsg = objo
							.optString("respMsg");
					((Struct_MakeRecord) struct).respStatus = objo
							.optString("respStatus");
					JSONArray jsonRecordlist1 = objo.optJSONArray("serviceRecordlist");
					if(jsonRecordlist1 != null && jsonRecordlist1.length() > 0){
						int size = jsonRecordlist1.length();
						ArrayList<ServiceRecordlistBean> serviceRecordlist = new ArrayList<>();
						for(int i = 0; i < size; i++){
							JSONObject jsonObject = jsonRecordlist1.optJSONObject(i);
							ServiceRecordlistBean bean = new ServiceRecordlistBean();
							bean.cardType = jsonObject.optString("cardType");
							bean.pName = jsonObject.optString("pName");
							bean.pNo = jsonObject.optString("pNo");
							bean.serial = jsonObject.optString("serial");
							bean.time = jsonObject.optString("time");
							bean.serviceType = jsonObject.optString("serviceType");
							bean.status = jsonObject.optString("status");
							serviceRecordlist.add(bean);
						}
						((Struct_MakeRecord) struct).serviceRecordlist = serviceRecordlist;
					}
					return struct;
				// 开卡请求 2001
				case "2001":
					// Besides the status and message, this response carries a serial string at the
					// top level.
					struct = new Struck_CardMake();
					((Struck_CardMake) struct).respMsg = objo
							.optString("respMsg");
					((Struck_CardMake) struct).respStatus = objo
							.optString("respStatus");
					((Struck_CardMake) struct).serial = objo
							.optString("serial");
					return struct;
				case "2002":
					struct = new Struct_Make();
					((Struct_Make) struct).respMsg = objo.optString("respMsg");
					((Struct_Make) struct).respStatus = objo
							.optString("respStatus");
					return struct;
				case "2003":
					struct = new Struct_Loss();
					((Struct_Loss) struct).respMsg = objo.optString("respMsg");
					((Struct_Loss) struct).respStatus = objo
							.optString("respStatus");
					return struct;
				// 余额查询解包 1028
				case "1028":
					// The balance stays the server's string; nothing here parses it as a number,
					// so any text passes through unchanged.
					struct = new Struct_GetBalance();
					((Struct_GetBalance) struct).balance = objo
							.optString("balance");
					((Struct_GetBalance) struct).reqCode = objo
							.optString("reqCode");
					((Struct_GetBalance) struct).respMsg = objo
							.optString("respMsg");
					((Struct_GetBalance) struct).respStatus = objo
							.optString("respStatus");
					return struct;
				case "1027":
					// success and message are copied as strings, and each data entry becomes a
					// PicInfosBean with its two links and SHOWTYPE_Name.
					Struct_Advance advance = new Struct_Advance();
					advance.success = objo.optString("success");
					advance.message = objo.optString("message");
					JSONArray jsonAdvance = objo.optJSONArray("data");
					if(jsonAdvance != null && jsonAdvance.length() > 0){
						int size = jsonAdvance.length();
						ArrayList<PicInfosBean> refundList = new ArrayList<>();
						for(int i = 0; i < size; i++){
							JSONObject object = jsonAdvance.optJSONObject(i);
							PicInfosBean info = new PicInfosBean();
							info.pic_link = object.optString("PIC_URL");
							info.pic_outlink = object.optString("CONTENT_URL");
							info.isSkip = object.optString("SHOWTYPE_Name");
							refundList.add(info);
						}
						advance.data = refundList;
					}
					return advance;
				// 获取app最新版本信息 1030
				case "1030":
					Struct_AppInfo struct_appInfo = new Struct_AppInfo();
					struct_appInfo.appVersion = objo.optString("appVersion");
					struct_appInfo.respStatus = objo.optString("respStatus");
					struct_appInfo.respMsg = objo.optString("respMsg");
					struct_appInfo.servicePhone = objo.optString("servicePhone");
					return struct_appInfo;
				// 广告信息(图片)解包 1032
				case "1032":
					Struct_AdvertImg struct_advert = new Struct_AdvertImg();
					struct_advert.respMsg = objo.optString("message");
					struct_advert.respStatus = objo.optString("success");
					JSONArray jsonAdvertImg = objo.optJSONArray("data");
					if(jsonAdvertImg != null && jsonAdvertImg.length() > 0){
						int size = jsonAdvertImg.length();
						ArrayList<AdvertInfosBean> refundList = new ArrayList<>();
						for(int i = 0; i < size; i++){
							JSONObject object = jsonAdvertImg.optJSONObject(i);
							AdvertInfosBean info = new AdvertInfosBean();
							info.picture = object.optString("AD_PICTURE");
							info.url = object.optString("AD_URL");
							refundList.add(info);
						}
						struct_advert.advertInfo = refundList;
					}
					return struct_advert;
				// 网点服务 1031
				case "1031":
					Struck_NetWorkInfo netWorkInfo = new Struck_NetWorkInfo();
					netWorkInfo.respMsg = objo.optString("respMsg");
					netWorkInfo.respStatus = objo.optString("respStatus");
					// Each service point comes from listNetwork, and coordinate is copied as one
					// string without being split into parts.
					JSONArray jsonNetworklist = objo.optJSONArray("listNetwork");
					if(jsonNetworklist != null && jsonNetworklist.length() > 0){
						int size = jsonNetworklist.length();
						ArrayList<NetworkBean> netWorkBeans = new ArrayList<>();
						for(int i = 0; i < size; i++){
							JSONObject jsonObject = jsonNetworklist.optJSONObject(i);
							NetworkBean netWorkBean = new NetworkBean();
							netWorkBean.address = jsonObject.optString("address");
							netWorkBean.coordinate = jsonObject.optString("coordinate");
							netWorkBean.networkName = jsonObject.optString("networkName");
							netWorkBean.phone = jsonObject.optString("phone");
							netWorkBean.serviceTime = jsonObject.optString("serviceTime");
							netWorkBean.businessType = jsonObject.optString("businessType");
							netWorkBeans.add(netWorkBean);
						}
						netWorkInfo.listNetwork = netWorkBeans;
					}
					return netWorkInfo;
				// 登入解析
				case "1001":
					Struct_LoginAccount loginAccount = new Struct_LoginAccount();
					loginAccount.respStatus = objo.optString("respStatus");
					loginAccount.respMsg = objo.optString("respMsg");
					loginAccount.token = objo.optString("token");
					loginAccount.imageUrl = objo.optString("imageUrl");
					loginAccount.balance = objo.optString("balance");
					loginAccount.mobileNo = objo.optString("mobileNo");
					loginAccount.userName = objo.optString("userName");
					loginAccount.token = objo.optString("token");
					return loginAccount;
				// 注册发送短信
				case "1003":
					Struct_RegisterSendSms registerSendSms = new Struct_RegisterSendSms();
					registerSendSms.respStatus = objo.optString("respStatus");
					registerSendSms.respMsg = objo.optString("respMsg");
					return registerSendSms;
				// 忘记密码 changePWD
				case "1004":
					Struct_ForgetPWDChangePWD changePWD = new Struct_ForgetPWDChangePWD();
					changePWD.respStatus = objo.optString("respStatus");
					changePWD.respMsg = objo.optString("respMsg");
					return changePWD;
				// 注册信息录入解析
				case "1002":
					Struct_RegisterAccount registerAccount1 = new Struct_RegisterAccount();
					registerAccount1.respStatus = objo.optString("respStatus");
					registerAccount1.respMsg = objo.optString("respMsg");
					registerAccount1.token = objo.optString("token");
					return registerAccount1;
				// This case has no body of its own and falls through, so queryUserInfo yields the
				// same Struct_AutoLogin as autologin.
				case "queryUserInfo":
					// 自动登入
				case "autologin":
					Struct_AutoLogin auotoLogin = new Struct_AutoLogin();
					auotoLogin.respStatus = objo.optString("respStatus");
					auotoLogin.respMsg = objo.optString("respMsg");
					return auotoLogin;
				case "1024":
					// Reuses Struct_ChangeLoginPW for this id and logs only the status string, not
					// the body.
					Struct_ChangeLoginPW feedback = new Struct_ChangeLoginPW();
					feedback.respStatus = objo.optString("respStatus");
					feedback.respMsg = objo.optString("respMsg");
					ZLog.d("impl respStatus -" + objo.optString("respStatus"));
					return feedback;
				// 充值状态开始请求 1005
				case "1005":
					Struct_Charge struct_charge = new Struct_Charge();
					struct_charge.respStatus = objo.optString("respStatus");
					struct_charge.respMsg = objo.optString("respMsg");
					// The server's sequenceId key is stored in the sessionId field.
					struct_charge.sessionId = objo.optString("sequenceId");
					struct_charge.serial = objo.optString("serial");
					// apduList is an array of objects, each holding one apdu string, and the list
					// keeps the server's order. For example, [{"apdu":"A"},{"apdu":"B"}] becomes
					// ["A","B"].
					JSONArray jsonArray = objo.optJSONArray("apduList");
					if (jsonArray != null && jsonArray.length() > 0) {
						int size = jsonArray.length();
						ArrayList<String> apduList = new ArrayList<>();
						for (int i = 0; i < size; i++) {
							apduList.add(jsonArray.optJSONObject(i).optString(
									"apdu"));
						}
						struct_charge.apduList = apduList;
					}
					return struct_charge;
				// 充值状态上报 1010
				case "1010":
					// Cases 1010, 1012 and 1011 repeat the 1005 parsing into Struct_Charge; only
					// the request id that selects them differs.
					Struct_Charge struct_recoder = new Struct_Charge();
					struct_recoder.respStatus = objo.optString("respStatus");
					struct_recoder.respMsg = objo.optString("respMsg");
					struct_recoder.sessionId = objo.optString("sequenceId");
					struct_recoder.serial = objo.optString("serial");
					JSONArray jsonArrayRecoder = objo.optJSONArray("apduList");
					if (jsonArrayRecoder != null
							&& jsonArrayRecoder.length() > 0) {
						int size = jsonArrayRecoder.length();
						ArrayList<String> apduList = new ArrayList<>();
						for (int i = 0; i < size; i++) {
							apduList.add(jsonArrayRecoder.optJSONObject(i)
									.optString("apdu"));
						}
						struct_recoder.apduList = apduList;
					}
					return struct_recoder;
				// 充值写卡命令日期重置及充值写卡命令并且圈存初始化 1012
				case "1012":
					Struct_Charge struct_date = new Struct_Charge();
					struct_date.respStatus = objo.optString("respStatus");
					struct_date.respMsg = objo.optString("respMsg");
					struct_date.sessionId = objo.optString("sequenceId");
					struct_date.serial = objo.optString("serial");
					JSONArray jsonArrayDate = objo.optJSONArray("apduList");
					if (jsonArrayDate != null && jsonArrayDate.length() > 0) {
						int size = jsonArrayDate.length();
						ArrayList<String> apduList = new ArrayList<>();
						for (int i = 0; i < size; i++) {
							apduList.add(jsonArrayDate.optJSONObject(i)
									.optString("apdu"));
						}
						struct_date.apduList = apduList;
					}
					return struct_date;
				// 充值写卡命令日期验证及充值 1011
				case "1011":
					Struct_Charge struct_vertify = new Struct_Charge();
					struct_vertify.respStatus = objo.optString("respStatus");
					struct_vertify.respMsg = objo.optString("respMsg");
					struct_vertify.sessionId = objo.optString("sequenceId");
					struct_vertify.serial = objo.optString("serial");
					JSONArray jsonArrayVertify = objo.optJSONArray("apduList");
					if (jsonArrayVertify != null
							&& jsonArrayVertify.length() > 0) {
						int size = jsonArrayVertify.length();
						ArrayList<String> apduList = new ArrayList<>();
						for (int i = 0; i < size; i++) {
							apduList.add(jsonArrayVertify.optJSONObject(i)
									.optString("apdu"));
						}
						struct_vertify.apduList = apduList;
					}
					return struct_vertify;
				// 登入密码修改 1023
				case "1023":
					// Password change, card return and logout all return bare status and message
					// pairs; 1023, 1024 and 1025 share the Struct_ChangeLoginPW type.
					Struct_ChangeLoginPW changeLoginPW = new Struct_ChangeLoginPW();
					changeLoginPW.respStatus = objo.optString("respStatus");
					changeLoginPW.respMsg = objo.optString("respMsg");
					return changeLoginPW;
				// 登出1025解析
				case "1025":
					Struct_ChangeLoginPW loginout = new Struct_ChangeLoginPW();
					loginout.respStatus = objo.optString("respStatus");
					loginout.respMsg = objo.optString("respMsg");
					// As in 1024, only the status string is logged, never the response body.
					ZLog.d("impl respStatus -" + objo.optString("respStatus"));
					return loginout;
				// 退卡请求 1026解析
				case "1026":
					Struct_ReqRefund struct_reqRefund = new Struct_ReqRefund();
					struct_reqRefund.respMsg = objo.optString("respMsg");
					struct_reqRefund.respStatus = objo.optString("respStatus");
					return struct_reqRefund;
				// 绑定卡交易流水 2008
				case "2008":
					Struct_BindQuery bindQuery = new Struct_BindQuery();
					bindQuery.respStatus = objo.optString("respStatus");
					bindQuery.respMsg = objo.optString("respMsg");
					bindQuery.totalNum = objo.optString("totalNum");
					// The list is set whenever the array is present, even empty: the bind-card
					// screen reads its size.
					JSONArray jsonCardRecord = objo.optJSONArray("cardRecordlist");
					if (jsonCardRecord != null) {
						ArrayList<CardRecord> cardRecordlist = new ArrayList<>();
						for (int i = 0; i < jsonCardRecord.length(); i++) {
							JSONObject object = jsonCardRecord.optJSONObject(i);
							CardRecord record = new CardRecord();
							// time, count and balance are copied as strings without any
							// conversion.
							record.time = object.optString("time");
							record.count = object.optString("count");
							record.balance = object.optString("balance");
							cardRecordlist.add(record);
						}
						bindQuery.cardRecordlist = cardRecordlist;
					}
					return bindQuery;
				// 退款记录 1007 (type 01)
				case "1007":
					Struct_TKdata tkdata = new Struct_TKdata();
					tkdata.respStatus = objo.optString("respStatus");
					tkdata.respMsg = objo.optString("respMsg");
					tkdata.totalNum = objo.optString("totalNum");
					// As with 2008, tklist is set even when the array is empty, so only an absent
					// key leaves it unassigned.
					JSONArray jsonTk = objo.optJSONArray("tklist");
					if (jsonTk != null) {
						ArrayList<RefundRecord> tklist = new ArrayList<>();
						for (int i = 0; i < jsonTk.length(); i++) {
							JSONObject object = jsonTk.optJSONObject(i);
							// Values go to the RefundRecord constructor by position, so reordering
							// these seven reads changes which field each value lands in.
							tklist.add(new RefundRecord(object.optString("appSerial"),
									object.optString("orderNumber"), object.optString("refundTime"),
									object.optString("refundBalance"), object.optString("refundState"),
									object.optString("rechargeState"), object.optString("payOrder")));
						}
						tkdata.tklist = tklist;
					}
					return tkdata;
				// 充值记录 chargerecord (1007 type 03)
				case "chargerecord":
					Struct_ChargeRecord chargeRecord = new Struct_ChargeRecord();
					chargeRecord.respStatus = objo.optString("respStatus");
					chargeRecord.respMsg = objo.optString("respMsg");
					chargeRecord.totalNum = objo.optString("totalNum");
					JSONArray jsonCharge = objo.optJSONArray("chargelist");
					// An empty chargelist array still yields an empty list; only an absent key
					// leaves chargelist unassigned.
					if (jsonCharge != null) {
						ArrayList<ChargeRecoed> chargelist = new ArrayList<>();
						for (int i = 0; i < jsonCharge.length(); i++) {
							JSONObject object = jsonCharge.optJSONObject(i);
							// Values go to the ChargeRecoed constructor by position; the seven
							// reads must stay in its parameter order.
							chargelist.add(new ChargeRecoed(object.optString("cardType"),
									object.optString("chargeBalance"), object.optString("chargeCardNum"),
									object.optString("tradeTime"), object.optString("serialNum"),
									object.optString("chargeResult"), object.optString("payOrder")));
						}
						chargeRecord.chargelist = chargelist;
					}
					return chargeRecord;
				}
			}

		} catch (Exception e) {
			// The stack trace goes to standard error and control falls through to the null return.
			// Callers get the same null for a parse failure, a null text or an unknown id.
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Parses a news page: success and message from the top level, paging fields from the data
	 * object, and one ListNewsBean for each item of data.DataList. Any failure returns null
	 * instead of a half-filled object.
	 */
	private Struct_NewsInfo parseNewsInfo(String result) {
		Struct_NewsInfo struck_newsinfo = null;
		try {
			JSONObject objo = new JSONObjectSub(result);
			struck_newsinfo = new Struct_NewsInfo();
			// optBoolean gives false when success is missing or cannot be read as a boolean, so
			// respStatus is always the string true or false.
			struck_newsinfo.respStatus = String.valueOf(objo.optBoolean("success"));
			struck_newsinfo.respMsg = objo.optString("message");
			// When data is absent, jsonObject is null and the next line throws; the catch then
			// returns null.
			JSONObject jsonObject = objo.optJSONObject("data");
			// PageCount goes into pageNO and AllRecordCount into totalCount, so the key names and
			// field names differ.
			struck_newsinfo.pageNO = jsonObject.optString("PageCount");
			struck_newsinfo.pagetSize = jsonObject.optString("PageSize");
			struck_newsinfo.totalCount = jsonObject.optString("AllRecordCount");
			struck_newsinfo.startItemIndex = jsonObject.optString("StartItemIndex");
			struck_newsinfo.endItemIndex = jsonObject.optString("EndItemIndex");
			JSONArray jsonArray = jsonObject.optJSONArray("DataList");
			if (jsonArray != null && jsonArray.length() > 0) {
				int size = jsonArray.length();
				ArrayList<ListNewsBean> newsBeans = new ArrayList<>();
				JSONObjectSub jsonObjectNews;
				ListNewsBean listNewsBean;
				for (int i = 0; i < size; i++) {
					// Each item is read back as a string and parsed again. An item that cannot be
					// read as a string or parsed as an object throws and ends in a null result.
					jsonObjectNews = new JSONObjectSub(jsonArray.getString(i));
					listNewsBean = new ListNewsBean();
					listNewsBean.issueDate = jsonObjectNews.optString("ISSUE_DATE");
					listNewsBean.newsId = jsonObjectNews.optString("NEWS_ID");
					listNewsBean.source = jsonObjectNews.optString("SOURCE");
					listNewsBean.title = jsonObjectNews.optString("TITLE");
					listNewsBean.titlePicture = jsonObjectNews.optString("TITLE_PICTURE");
					listNewsBean.detailURL = jsonObjectNews.optString("DetailURL");
					newsBeans.add(listNewsBean);
				}
				struck_newsinfo.listNewsBean = newsBeans;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Drops the object built before the failure, so partly filled news data never leaves
			// this method.
			struck_newsinfo = null;
		}
		return struck_newsinfo;
	}

	/**
	 * Returns the bytes after the length byte of the first select command that decodes to more
	 * than five bytes, or null when the list is null or has no such command. For example, the
	 * header 00A4040010 followed by 32 hex digits decodes to 21 bytes; byte 4 is 0x10, so 16 bytes
	 * are copied starting at offset 5.
	 */
	private byte[] getAid(ArrayList<String> apdulist) {
		if (apdulist != null) {
			for (String apdu : apdulist) {
				if (isSelectCommand(apdu)) {
					byte[] apdubytes = ByteUtils.hex2byte(apdu);
					if (apdubytes.length > 5) {
						// The mask reads the length byte as a value from 0 to 255 instead of as a
						// negative Java byte.
						int length = apdubytes[4] & 0xFF;
						byte[] aid = new byte[length];
						System.arraycopy(apdubytes, 5, aid, 0, length);
						return aid;
					}
				}
			}
		}
		return null;
	}

	/**
	 * 判断是否是select指令
	 */
	private boolean isSelectCommand(String apdu) {
		boolean flag = false;
		String header = "00A4040010";
		// startsWith is case-sensitive, so the same command written with lowercase hex letters
		// does not match.
		if (apdu.startsWith(header)) {
			flag = true;
		}
		return flag;
	}
}
