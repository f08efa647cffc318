/*
 * Handles the local card-service screens: applying for a card, replacing a card, reporting a loss,
 * sending the SMS code for a loss report, and fetching application and loss records.
 * syncHandlerUIMsg reads a request code from the "ui to presenter" bundle entry and pulls that
 * request's inputs from the same bundle. A private builder then assembles form parameters, most of
 * them adding the phone number cached under mResp_PhoneNumber, and posts them with the matching
 * request id. Unlike the forgot-password presenter it keeps no fields, so every input travels in
 * the message itself. responseResultUI maps each parsed reply type to a Message tagged under
 * "presenter to ui" with respStatus and respMsg, plus a record list or serial where the reply has
 * one.
 */
package com.dalsavel.tsm.pds.citybus.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.android.citylink.syncnetwork.network.SyncNetResponse;
import com.dalsavel.tsm.pds.citybus.frame.BasePresenter;
import com.dalsavel.tsm.pds.citybus.frame.IView;
import com.dalsavel.tsm.pds.citybus.struct.Struck_CardMake;
import com.dalsavel.tsm.pds.citybus.struct.Struct_ChangeLoginPW;
import com.dalsavel.tsm.pds.citybus.struct.Struct_Loss;
import com.dalsavel.tsm.pds.citybus.struct.Struct_Make;
import com.dalsavel.tsm.pds.citybus.struct.Struct_MakeRecord;
import com.dalsavel.tsm.pds.citybus.struct.Struct_RegisterSendSms;
import com.dalsavel.tsm.pds.citybus.utils.ZLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 本地卡服务的Presenter
 */
public class LocalServicePresenter extends BasePresenter {

    public LocalServicePresenter(Context mContext, IView iView) {
        super(mContext, iView);
    }


    @Override
    public void syncHandlerUIMsg(Message message) {
        Bundle bundle = message.getData();
        String protocolCode = bundle.getString("ui to presenter");
        ZLog.d("--syncHandlerUIMsg--");
        // A message without the "ui to presenter" key makes this switch throw
        // NullPointerException, and unknown codes are ignored; missing input keys are passed on as
        // null parameter values rather than rejected.
        switch (protocolCode) {
            case "2001": //验证用户的资料
                String pName = bundle.getString("pName");
                String pNo = bundle.getString("pNo");
                String pAddress = bundle.getString("pAddress");
                String pMobile = bundle.getString("pMobile");
                String pic1 = bundle.getString("pic1");
                String pic2 = bundle.getString("pic2");
                // The six bundle strings are forwarded in order and end up in the form as pName,
                // pNo, pAddress, pMobile, pic1 and pic2, next to the cached login phone number
                // under userMobile.
                makeCard(pName,pNo,pAddress,pMobile,pic1,pic2);
                break;
            case "2002": //替换卡资料
                String idNumber = bundle.getString("idNumber");
                replaceCard(idNumber);
                break;
            case "2003": //挂失卡资料
                // The ID number, phone and SMS code arrive together; here tel becomes userMobile
                // instead of the cached login number used by the other card requests.
                String iDNumber = bundle.getString("idNumber");
                String tel = bundle.getString("tel");
                String authCode = bundle.getString("authCode");
                cardReport(iDNumber, tel, authCode);
                break;
            case "2005": //补卡申请记录
                cardApplicationRecord();
                break;
            case "2006": //提交挂失的记录
                cardReportRecord();
                break;
            // Same code 1003 as the forgot-password SMS, but reportLoss sends operType 5 and takes
            // the number from this bundle instead of a stored field.
            case "1003": //挂失发送短信验证码
                String mobileNo = bundle.getString("mobileNo");
                reportLoss(mobileNo);
                break;
            default:
                break;
        }

    }

    /**
     * 发送挂失时的验证短信
     * @param mobileNo
     */
    private void reportLoss(String mobileNo) {
        ZLog.d("--forgetpw--startSendSms--");
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("appId", "YOUR_APP_ID"));
        params.add(new BasicNameValuePair("mobileNo", mobileNo));
        params.add(new BasicNameValuePair("reqCode", "1003"));
        params.add(new BasicNameValuePair("operType", "5"));
        params.add(new BasicNameValuePair("userName", mCacheHelper.getCacheString("nicknamekey")));

        // The one request in this class that goes through requestPairHTTP; every other builder
        // calls requestHTTPS.
        requestPairHTTP("https://api.transit-card.example/unionApp/unionAppWeb/user/appSendSmsMsg.action", "1003", params);
    }


    /**
     * 获取提交挂失的记录
     */
    private void cardReportRecord() {
        // The 2006 and 2005 record requests post identical fields to the same endpoint and differ
        // only in reqCode; with pNo sent as an empty string, the cached phone number is the only
        // user value in the form.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("reqCode", "2006")); //挂失记录码
        params.add(new BasicNameValuePair("userMobile", mCacheHelper.getCacheString("mResp_PhoneNumber")));
        params.add(new BasicNameValuePair("pNo", ""));
        params.add(new BasicNameValuePair("appId","YOUR_APP_ID"));
        requestHTTPS("https://api.transit-card.example/unionApp/unionAppWeb/user/cldTPServer.action", "2006", params);
    }

    /**
     * 获取补卡的记录
     */
    private void cardApplicationRecord() {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("reqCode", "2005")); //补卡码
        params.add(new BasicNameValuePair("userMobile", mCacheHelper.getCacheString("mResp_PhoneNumber")));
        params.add(new BasicNameValuePair("pNo", ""));
        params.add(new BasicNameValuePair("appId","YOUR_APP_ID"));
        requestHTTPS("https://api.transit-card.example/unionApp/unionAppWeb/user/cldTPServer.action", "2005", params);
    }

    /**
     * 挂失用户的资料
     * @param iDNumber
     * @param tel
     * @param authCode
     */
    private void cardReport(String iDNumber, String tel, String authCode) {
        // The person-name field is a constant, and every other field comes from the 2003 message.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("reqCode", "2003")); //挂失卡码
        params.add(new BasicNameValuePair("userMobile", tel));
        params.add(new BasicNameValuePair("pName", "张三"));
        params.add(new BasicNameValuePair("vertifyCode", authCode));
        params.add(new BasicNameValuePair("pNo", iDNumber));
        params.add(new BasicNameValuePair("appId","YOUR_APP_ID"));
        requestHTTPS("https://api.transit-card.example/unionApp/unionAppWeb/user/cldTPServer.action", "2003", params);
    }

    /**
     * 替换卡的用户的资料
     * @param idNumber 读取到的用户输入的身份证号
     */
    private void replaceCard(String idNumber) {
        // Only the ID number comes from the view; userMobile is the cached login number.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("reqCode", "2002")); //替换卡码
        params.add(new BasicNameValuePair("pNo", idNumber));
        params.add(new BasicNameValuePair("userMobile", mCacheHelper.getCacheString("mResp_PhoneNumber")));
        params.add(new BasicNameValuePair("appId", "YOUR_APP_ID"));
        requestHTTPS("https://api.transit-card.example/unionApp/unionAppWeb/user/cldTPServer.action", "2002", params);
    }

    /**
     * 请求添加卡的用户接口
     * @param mName 姓名
     * @param mNo 身份证
     * @param mAddress 地址
     * @param mMobile 电话
     * @param mPic1 证件照片一
     * @param mPic2 证件照片二
     */
    private void makeCard(String mName, String mNo, String mAddress, String mMobile, String mPic1, String mPic2) {
        // cardType is sent as 1 for every application. This endpoint and appId are shared by
        // requests 2001, 2002, 2003, 2005 and 2006, so only reqCode and the field set tell them
        // apart in the form.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("reqCode", "2001")); //添加卡码
        params.add(new BasicNameValuePair("userMobile", mCacheHelper.getCacheString("mResp_PhoneNumber")));
        params.add(new BasicNameValuePair("cardType", "1"));
        params.add(new BasicNameValuePair("pName", mName));
        params.add(new BasicNameValuePair("pNo", mNo));
        params.add(new BasicNameValuePair("pAddress", mAddress));
        params.add(new BasicNameValuePair("pMobile", mMobile));
        params.add(new BasicNameValuePair("pic1", mPic1));
        params.add(new BasicNameValuePair("pic2", mPic2));
        params.add(new BasicNameValuePair("appId", "YOUR_APP_ID"));
        requestHTTPS("https://api.transit-card.example/unionApp/unionAppWeb/user/cldTPServer.action", "2001", params);
    }


    /**
     * 退出登录时，调用退出登录的接口
     */
    private void loginOut() {
        // Posts code 1025 to the logout endpoint with the cached phone number, nickname and token;
        // a reply parsed as Struct_ChangeLoginPW is tagged 1025 for the view.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("reqCode", "1025"));
        params.add(new BasicNameValuePair("appId", "YOUR_APP_ID"));
        params.add(new BasicNameValuePair("mobileNo", mCacheHelper.getCacheString("mResp_PhoneNumber")));
        params.add(new BasicNameValuePair("userName", mCacheHelper.getCacheString("nicknamekey")));
        params.add(new BasicNameValuePair("token", mCacheHelper.getCacheString("mResp_Token")));
        requestHTTPS("https://api.transit-card.example/unionApp/unionAppWeb/user/appLogout.action", "1025", params);
    }

    @Override
    public void responseResultUI(SyncNetResponse syncNetResponse) {
        /** 获取解析对象 */
        Object parseObject = syncNetResponse.getmParserObject();
        // A null parsed object sends nothing. The checks are separate ifs, so one object produces
        // a message for every block whose type it matches.
        if (parseObject != null) {
            if (parseObject instanceof Struct_ChangeLoginPW) { //退出登录
                ZLog.d("--responseResultUI--");
                Struct_ChangeLoginPW struct_forgetPwChangePw = (Struct_ChangeLoginPW) parseObject;
                Message mHandleMsg = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putString("presenter to ui", "1025");
                bundle.putString("respStatus", struct_forgetPwChangePw.respStatus);
                bundle.putString("respMsg", struct_forgetPwChangePw.respMsg);
                mHandleMsg.setData(bundle);
                sendMessageToUI(mHandleMsg);
            }
            // A Struct_MakeRecord reply matches both this block and the next, so the view receives
            // two messages with the same status, message and list, first tagged 2006 and then
            // 2005, whichever record request was made. The raw ArrayList cast requires
            // serviceRecordlist to be an ArrayList at run time; any other List type throws
            // ClassCastException.
            if (parseObject instanceof Struct_MakeRecord) { //申请挂失的记录
                ZLog.d("--responseResultUI--");
                Struct_MakeRecord struct_forgetPwChangePw = (Struct_MakeRecord) parseObject;
                Message mHandleMsg = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putString("presenter to ui", "2006");
                bundle.putString("respStatus", struct_forgetPwChangePw.respStatus);
                bundle.putString("respMsg", struct_forgetPwChangePw.respMsg);
                bundle.putParcelableArrayList("serviceRecordlist", (ArrayList) struct_forgetPwChangePw.serviceRecordlist);
                mHandleMsg.setData(bundle);
                sendMessageToUI(mHandleMsg);
            }
            if (parseObject instanceof Struct_MakeRecord) { //补卡申请的记录
                ZLog.d("--responseResultUI--");
                Struct_MakeRecord struct_forgetPwChangePw = (Struct_MakeRecord) parseObject;
                Message mHandleMsg = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putString("presenter to ui", "2005");
                bundle.putString("respStatus", struct_forgetPwChangePw.respStatus);
                bundle.putString("respMsg", struct_forgetPwChangePw.respMsg);
                bundle.putParcelableArrayList("serviceRecordlist", (ArrayList) struct_forgetPwChangePw.serviceRecordlist);
                mHandleMsg.setData(bundle);
                sendMessageToUI(mHandleMsg);
            }
            // A card application reply carries the serial as well as status and message.
            if (parseObject instanceof Struck_CardMake) { //添加卡
                ZLog.d("--responseResultUI--");
                Struck_CardMake struct_forgetPwChangePw = (Struck_CardMake) parseObject;
                Message mHandleMsg = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putString("presenter to ui", "2001");
                bundle.putString("respStatus", struct_forgetPwChangePw.respStatus);
                bundle.putString("respMsg", struct_forgetPwChangePw.respMsg);
                bundle.putString("serial", struct_forgetPwChangePw.serial);
                mHandleMsg.setData(bundle);
                sendMessageToUI(mHandleMsg);
            }
            // Loss-report replies are tagged 2003, the code the view used for cardReport.
            if (parseObject instanceof Struct_Loss) { //挂失相关
                ZLog.d("--responseResultUI--");
                Struct_Loss struct_forgetPwChangePw = (Struct_Loss) parseObject;
                Message mHandleMsg = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putString("presenter to ui", "2003");
                bundle.putString("respStatus", struct_forgetPwChangePw.respStatus);
                bundle.putString("respMsg", struct_forgetPwChangePw.respMsg);
                mHandleMsg.setData(bundle);
                sendMessageToUI(mHandleMsg);
            }
            // Struct_Make is the replacement reply type and is tagged 2002 to match replaceCard.
            if (parseObject instanceof Struct_Make) { //替换卡
                ZLog.d("--responseResultUI--");
                Struct_Make struct_MakeCard = (Struct_Make) parseObject;
                Message mHandleMsg = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putString("presenter to ui", "2002");
                bundle.putString("respStatus", struct_MakeCard.respStatus);
                bundle.putString("respMsg", struct_MakeCard.respMsg);
                mHandleMsg.setData(bundle);
                sendMessageToUI(mHandleMsg);
            }
            // Reply to the loss-report SMS request, tagged 1003 as in the forgot-password
            // presenter.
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
        }
    }

    /**
     * This presenter stores nothing from the view, so the method returns null without reading the
     * message.
     */
    @Override
    public Object sendMsgPresenter(Message msg) {
        return null;
    }

    @Override
    public void onPresenterDestroy() {

    }
}
