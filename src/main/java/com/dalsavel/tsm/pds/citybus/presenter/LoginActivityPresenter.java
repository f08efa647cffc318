/*
 * Runs the login screen's network work. A UI message names a protocol under the "ui to presenter"
 * key, and syncHandlerUIMsg picks one request builder for it. Each builder sends form pairs
 * through requestHTTPS with a string tag. responseResultUI receives the parsed reply, caches
 * session values in mCacheHelper and posts a Bundle keyed "presenter to ui" back to the view. The
 * login reply caches the token, the phone number and, on success, the user name, hashed password
 * and nickname, which the auto-login, balance and app-info requests read later.
 */
package com.dalsavel.tsm.pds.citybus.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.android.citylink.syncnetwork.network.SyncNetResponse;
import com.dalsavel.tsm.pds.citybus.frame.BasePresenter;
import com.dalsavel.tsm.pds.citybus.frame.IView;
import com.dalsavel.tsm.pds.citybus.struct.AdvertInfosBean;
import com.dalsavel.tsm.pds.citybus.struct.ListNewsBean;
import com.dalsavel.tsm.pds.citybus.struct.PicInfosBean;
import com.dalsavel.tsm.pds.citybus.struct.Struct_360_setting;
import com.dalsavel.tsm.pds.citybus.struct.Struct_Advance;
import com.dalsavel.tsm.pds.citybus.struct.Struct_Advert;
import com.dalsavel.tsm.pds.citybus.struct.Struct_AdvertImg;
import com.dalsavel.tsm.pds.citybus.struct.Struct_AppInfo;
import com.dalsavel.tsm.pds.citybus.struct.Struct_AutoLogin;
import com.dalsavel.tsm.pds.citybus.struct.Struct_GetBalance;
import com.dalsavel.tsm.pds.citybus.struct.Struct_Life_Adver;
import com.dalsavel.tsm.pds.citybus.struct.Struct_LoginAccount;
import com.dalsavel.tsm.pds.citybus.struct.Struct_NewsInfo;
import com.dalsavel.tsm.pds.citybus.struct.Struct_PersonalInfo;
import com.dalsavel.tsm.pds.citybus.utils.RequestUtils;
import com.dalsavel.tsm.pds.citybus.utils.ZLog;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Extends BasePresenter, from which mContext, mCacheHelper, mRequestId, requestHTTPS and
 * sendMessageToUI are inherited, since none of them is declared here.
 */
public class LoginActivityPresenter extends BasePresenter {

    //自动登录的界面协议
    public static final String AUTO_LOGIN = "autologin" ;

    public static final String PROTOCOL_LOGINACCOUNT = "loginaccount";
    public static final String PROTOCOL_SAVE_USERINFO = "mUserInfo";
    /**
     * Set together from the "1001" message just before the login request and read back when a
     * successful login reply arrives, so the cached credentials are the last ones submitted.
     */
    private String mUserName = null;//保存用户名
    private String mPassWord = null;//保存密码
    /**
     * Used as the UI code when a Struct_PersonalInfo reply is forwarded; the matching incoming
     * case in syncHandlerUIMsg sends no request.
     */
    public static final String QUERY_USERINFO = "queryUserInfo";
    /**
     * Incoming code that starts the banner request, and also the UI code used when a
     * Struct_Advance reply is forwarded.
     */
    public static final String ADVANCE_LOGIN ="advancelogin";

    public LoginActivityPresenter(Context context, IView iView) {
        super(context, iView);
    }

    /**
     * Reads the protocol but acts on no value and always returns null; a message without the "ui
     * to presenter" key gives a null string, and switching on null throws NullPointerException.
     */
    @Override
    public Object sendMsgPresenter(Message msg) {
        ZLog.d("--sendMsgPresenter--");
        String pro = msg.getData().getString("ui to presenter");
        switch (pro) {
            case PROTOCOL_SAVE_USERINFO:
                break;
            default:
                break;
        }
        return null;
    }

    /**
     * Dispatches one UI request by its protocol string, with the same null-key rule as
     * sendMsgPresenter. Only the two login paths are wrapped in try/catch, so an exception from
     * any other request method reaches the caller.
     */
    @Override
    public void syncHandlerUIMsg(Message msg) {
        ZLog.d("--syncHandlerUIMsg--");
        Bundle data = msg.getData();
        String pro = data.getString("ui to presenter");
        switch (pro) {

            case AUTO_LOGIN://自动登陆
                try {
                    autologin();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            // Manual login: the credentials are kept in fields before the request so that
            // responseResultUI can cache them once the reply reports status "0".
            case "1001":
                mUserName = msg.getData().getString("loginUser");//UI的界面传来用户的账号
                mPassWord = msg.getData().getString("loginPwd");//记录上一次登陆的密码
                try {
                    loginAccount(mUserName,mPassWord); //登陆的网络请求 1001
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case ADVANCE_LOGIN:
                advanceLogin();
                break;

            case "1028":
                inquiryBalance();
                break;

            case "1034"://获取新闻
            {
                // Bundle.getInt returns 0 when "pageNum" is absent, so such a message requests
                // page 0.
                int pageNum = data.getInt("pageNum");
                getNews(pageNum);
            }
                break;

            case "1035":
                  getLifeNews();
                break;
            case "1037":
                  getLife360();
                break;
            case "1036":
                  getAdvert();
                break;
            case "1030":
                  getAPPInfo();
                break;
            case "1032":
                  getAdvertImg();
                break;
            case QUERY_USERINFO:
                break;

        }

    }


    /**
     * Fetches city settings under tag "1037"; the Struct_360_setting branch of responseResultUI
     * posts that same code with only its success field.
     */
    private void getLife360() {
        ArrayList<NameValuePair> list = new ArrayList<>();
        list.add(new BasicNameValuePair("CityCode", "YOUR_APP_ID"));
        // Like every request method here except loginAccount, this records its tag in mRequestId
        // when that list is not null and passes the same tag to requestHTTPS.
        if (mRequestId != null)
            mRequestId.add("1037");
        requestHTTPS("http://pds.manager.busapp.example/api/AppApis/LoadCitySetting", "1037", list);
    }

    /**
     * The timestamp is taken at call time, and the token is whatever was last cached under
     * mResp_Token, which each login reply overwrites.
     */
    private void getAPPInfo() {
        ArrayList<NameValuePair> list = new ArrayList<>();
        list.add(new BasicNameValuePair("reqCode", "1030"));
        list.add(new BasicNameValuePair("timeSamp", RequestUtils.getTimeStamp()));
        list.add(new BasicNameValuePair("appId","YOUR_APP_ID"));
        list.add(new BasicNameValuePair("token", mCacheHelper.getCacheString("mResp_Token")));

        if (mRequestId != null)
            mRequestId.add("1030");
        requestHTTPS("https://www.busapp.example/unionApp/unionAppWeb/user/appInfo.action" , "1030" , list);

    }

    /**
     * Same AdvertList endpoint as getAdvert; Type "before" with tag "1032" separates it from the
     * "index_middle" request tagged "1036".
     */
    private void getAdvertImg() {
        ArrayList<NameValuePair> list = new ArrayList<>();
        list.add(new BasicNameValuePair("CityCode", "YOUR_APP_ID"));
        list.add(new BasicNameValuePair("Type", "before"));
        if (mRequestId != null)
            mRequestId.add("1032");
        requestHTTPS("http://pds.manager.busapp.example/api/AppApis/AdvertList", "1032", list);
    }
    private void getAdvert() {
        ArrayList<NameValuePair> list = new ArrayList<>();
        list.add(new BasicNameValuePair("CityCode", "YOUR_APP_ID"));
        list.add(new BasicNameValuePair("Type", "index_middle"));
        if (mRequestId != null)
            mRequestId.add("1036");
        requestHTTPS("http://pds.manager.busapp.example/api/AppApis/AdvertList", "1036", list);

    }

    /**
     * Identifies the user by the cached usernamekey and nicknamekey, which the login reply writes
     * only when respStatus is "0". A Struct_GetBalance reply only updates mResp_Balance and posts
     * nothing to the UI.
     */
    private void inquiryBalance() {
        /************************查询用户余额**********************************************/
        ArrayList<NameValuePair> paramForLogin = new ArrayList<NameValuePair>();
        paramForLogin.add(new BasicNameValuePair("reqCode", "1028"));
        paramForLogin.add(new BasicNameValuePair("mobileNo", mCacheHelper.getCacheString("usernamekey"))); ;//获取登陆缓存数据的 账号
        paramForLogin.add(new BasicNameValuePair("userName", mCacheHelper.getCacheString("nicknamekey")));
        paramForLogin.add(new BasicNameValuePair("token", mCacheHelper.getCacheString("mResp_Token")));
        paramForLogin.add(new BasicNameValuePair("appId","YOUR_APP_ID"));
        if (mRequestId != null)
            mRequestId.add("1028");
        requestHTTPS("https://www.busapp.example/unionApp/unionAppWeb/user/appGetBalance.action", "1028", paramForLogin);
    }

    /**
     * Fetches banners with Type "0". Both mRequestId and requestHTTPS get the tag "1027", not
     * ADVANCE_LOGIN.
     */
    private void advanceLogin() {
        ArrayList<NameValuePair> list = new ArrayList<>();
        list.add(new BasicNameValuePair("CityCode", "YOUR_APP_ID"));
        list.add(new BasicNameValuePair("Type", "0"));
        if (mRequestId != null)
            mRequestId.add("1027");
        requestHTTPS("http://pds.manager.busapp.example/api/AppApis/BannerList", "1027", list);
    }

    /**
     * Sends the page number as text with a fixed page size. For pageNum 3 the pairs are CityCode,
     * Page=3 and PageSize=5.
     */
    private void getNews(int pageNum) {
        ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add((new BasicNameValuePair("CityCode","YOUR_APP_ID")));
        list.add((new BasicNameValuePair("Page", String.valueOf(pageNum))));
        list.add((new BasicNameValuePair("PageSize", String.valueOf("5"))));
        if (mRequestId != null)
            mRequestId.add("1034");
        requestHTTPS("http://pds.manager.busapp.example/api/AppApis/NewsList", "1034", list);
    }

    /**
     * Same BannerList endpoint as advanceLogin, but with Type "1" and tag "1035".
     */
    private void getLifeNews() {
        ArrayList<NameValuePair> list = new ArrayList<>();
        list.add(new BasicNameValuePair("CityCode", "YOUR_APP_ID"));
        list.add(new BasicNameValuePair("Type", "1"));
        if (mRequestId != null)
            mRequestId.add("1035");
        requestHTTPS("http://pds.manager.busapp.example/api/AppApis/BannerList", "1035", list);
    }




    /**
     * Replays the login from the cache instead of typed input. usernamekey and passwordkey are
     * stored by a successful manual login, and passwordkey already holds the MD5 digest. It is
     * therefore sent as is and matches what loginAccount sends after hashing. The tag is
     * AUTO_LOGIN, not "1001".
     */
    private void autologin() throws Exception {
        ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
        param.add(new BasicNameValuePair("loginUser",mCacheHelper.getCacheString("usernamekey")));
        param.add(new BasicNameValuePair("reqCode","1001"));
        param.add(new BasicNameValuePair("appId","YOUR_APP_ID"));
        param.add(new BasicNameValuePair("appVersion",mCacheHelper.getCacheString("app_version")));
        param.add(new BasicNameValuePair("timeSamp", RequestUtils.getTimeStamp()));
        param.add(new BasicNameValuePair("mobileType",RequestUtils.getUEPROF(mContext)));
        param.add(new BasicNameValuePair("loginPwd",mCacheHelper.getCacheString("passwordkey")));//获取自动登陆缓存数据
        param.add(new BasicNameValuePair("token",mCacheHelper.getCacheString("mResp_Token")));
        if(mRequestId!=null)
            mRequestId.add(AUTO_LOGIN);
        requestHTTPS("https://www.busapp.example/unionApp/unionAppWeb/user/appLogin.action",AUTO_LOGIN, param);

    }

    /**
     * Hashes the typed password with RequestUtils.md5Digest before sending. The currently cached
     * token is sent along and is replaced by the token in the reply.
     */
    private void loginAccount(String username,String password) throws Exception {
        ZLog.d("--->RequestNetAccount");
        ArrayList<NameValuePair> list= new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("loginUser",username));//用户名
        list.add(new BasicNameValuePair("reqCode","1001"));
        list.add(new BasicNameValuePair("appId","YOUR_APP_ID"));
        list.add(new BasicNameValuePair("appVersion",mCacheHelper.getCacheString("app_version")));
        list.add(new BasicNameValuePair("timeSamp", RequestUtils.getTimeStamp()));
        list.add(new BasicNameValuePair("mobileType",RequestUtils.getUEPROF(mContext)));
        list.add(new BasicNameValuePair("loginPwd", RequestUtils.md5Digest(password)));//登陆密码
        list.add(new BasicNameValuePair("token",mCacheHelper.getCacheString("mResp_Token")));
        requestHTTPS("https://www.busapp.example/unionApp/unionAppWeb/user/appLogin.action","1001", list);
    }

    /**
     * Matches the parsed reply by class and ignores a null parser object. The first four checks
     * and the final balance check are separate ifs. The checks from Struct_Advance to
     * Struct_Life_Adver form one else-if chain.
     */
    @Override
    public void responseResultUI(SyncNetResponse response) {
        ZLog.d("ResponseResultUI" + response.getmRequestId() + "statuscsode = " + response.getmStatusCode());
        Object parserObject = response.getmParserObject();
        if(parserObject!=null){
            if(parserObject instanceof Struct_LoginAccount){//普通的登陆
                Struct_LoginAccount loginAccount = (Struct_LoginAccount) parserObject;
                // These four values are cached before respStatus is checked, so they are written
                // whatever the status is.
                mCacheHelper.cacheString("mResp_PhoneNumber",loginAccount.mobileNo);
                mCacheHelper.cacheString("mResp_Balance",loginAccount.balance);
                mCacheHelper.cacheString("mResp_Token",loginAccount.token);
                mCacheHelper.cacheString("mResp_ImageUrl",loginAccount.imageUrl);
                Message msg = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putString("presenter to ui","1001");
                bundle.putString("respStatus",loginAccount.respStatus);
                bundle.putString("respMsg",loginAccount.respMsg);
                msg.setData(bundle);
                // respStatus must be non-null, since equals is called on it. Only status "0"
                // stores the values read by autologin and inquiryBalance. mPassWord is hashed
                // again here, so passwordkey holds the same digest loginAccount sent.
                if(loginAccount.respStatus.equals("0")){
                    mCacheHelper.cacheString("usernamekey",mUserName);
                    mCacheHelper.cacheString("passwordkey",RequestUtils.md5Digest(mPassWord));
                    mCacheHelper.cacheString("nicknamekey",loginAccount.userName);
                    ZLog.d("nickname ->"+loginAccount.userName);

                }

                // Sent whether or not the login succeeded, with the status and message for the
                // view to inspect.
                sendMessageToUI(msg);
            }
            if(parserObject instanceof Struct_PersonalInfo){
                Struct_PersonalInfo personalInfo = (Struct_PersonalInfo)parserObject;
                Message msg = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putString("presenter to ui",QUERY_USERINFO);
                bundle.putString("statusCode",personalInfo.statusCode);
                bundle.putString("name",personalInfo.name);
                bundle.putString("idNo",personalInfo.idNo);
                msg.setData(bundle);
                sendMessageToUI(msg);
            }
            if (parserObject instanceof Struct_AutoLogin){
                Struct_AutoLogin autoLogin = (Struct_AutoLogin)parserObject;
                Message msg = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putString("presenter to ui" , AUTO_LOGIN);
                bundle.putString("respStatus" , autoLogin.respStatus);
                bundle.putString("respMsg" , autoLogin.respMsg);
                ZLog.d("respStatus->"+autoLogin.respStatus);
                msg.setData(bundle);
                sendMessageToUI(msg);
            }
            if(parserObject instanceof Struct_AppInfo){
                Struct_AppInfo appInfo = (Struct_AppInfo)parserObject;
                Message msg = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putString("presenter to ui","1030");
                bundle.putString("respStatus",appInfo.respStatus);
                bundle.putString("respMsg",appInfo.respMsg);
                bundle.putString("appVersion" , appInfo.appVersion);
                bundle.putString("servicePhone" , appInfo.servicePhone);
                msg.setData(bundle);
                sendMessageToUI(msg);

            }
            if (parserObject instanceof Struct_Advance){
                Struct_Advance advance = (Struct_Advance)parserObject;
                Message msg = Message.obtain();
                Bundle bundle = new Bundle();
                // The cast is unchecked for the element type; advance.data must be an ArrayList,
                // or the cast throws ClassCastException.
                ArrayList<PicInfosBean> list = (ArrayList<PicInfosBean>)advance.data;
                bundle.putString("presenter to ui" , ADVANCE_LOGIN);
                // Struct_Advance carries success and message fields, which go out under the same
                // respStatus and respMsg keys the other replies use.
                bundle.putString("respStatus" , advance.success);
                bundle.putString("respMsg" , advance.message);
                bundle.putParcelableArrayList("list" , list);
                msg.setData(bundle);
                sendMessageToUI(msg);
            }
            else if(parserObject instanceof Struct_NewsInfo){
                Struct_NewsInfo newsInfo = (Struct_NewsInfo)parserObject;
                Message msg = Message.obtain();
                Bundle bundle  = new Bundle();
                ArrayList<ListNewsBean> bean = (ArrayList<ListNewsBean>)newsInfo.listNewsBean;
                bundle.putString("presenter to ui" , "1034");
                bundle.putString("respStatus" ,  newsInfo.respStatus);
                bundle.putString("respMsg" , newsInfo.respMsg);
                // Paging counters pass through unchanged as strings, together with the item list
                // under "list".
                bundle.putString("pageSize" , newsInfo.pagetSize);
                bundle.putString("pageNo" ,   newsInfo.pageNO);
                bundle.putString("totalCount" , newsInfo.totalCount);
                bundle.putString("startItemIndex" , newsInfo.startItemIndex);
                bundle.putString("endItemIndex" , newsInfo.endItemIndex);
                bundle.putParcelableArrayList("list" , bean);
                msg.setData(bundle);
                sendMessageToUI(msg);

            }
            else if(parserObject instanceof Struct_360_setting){
                Struct_360_setting setting_360 = (Struct_360_setting)parserObject;
                Message msg = Message.obtain();
                Bundle bundle  = new Bundle();
                bundle.putString("presenter to ui" , "1037");
                bundle.putString("success" ,  setting_360.success);
                msg.setData(bundle);
                sendMessageToUI(msg);
            }
            else if (parserObject instanceof Struct_AdvertImg){
                Struct_AdvertImg advertImg = (Struct_AdvertImg)parserObject;
                Message msg = Message.obtain();
                Bundle bundle  = new Bundle();
                ArrayList<AdvertInfosBean> bean = (ArrayList<AdvertInfosBean>)advertImg.advertInfo;
                bundle.putString("presenter to ui" , "1032");
                bundle.putString("respStatus" ,  advertImg.respStatus);
                bundle.putString("respMsg" , advertImg.respMsg);
                // Unlike the "1036" branch, this one also forwards reqCode.
                bundle.putString("reqCode" , advertImg.reqCode);
                bundle.putParcelableArrayList("list" , bean);
                msg.setData(bundle);
                sendMessageToUI(msg);
            }
            else if (parserObject instanceof Struct_Advert){
                Struct_Advert advert = (Struct_Advert)parserObject;
                Message msg = Message.obtain();
                Bundle bundle  = new Bundle();
                ArrayList<AdvertInfosBean> bean = (ArrayList<AdvertInfosBean>)advert.advertInfo;
                bundle.putString("presenter to ui" , "1036");
                bundle.putString("respStatus" ,  advert.respStatus);
                bundle.putString("respMsg" , advert.respMsg);
                bundle.putParcelableArrayList("list" , bean);
                msg.setData(bundle);
                sendMessageToUI(msg);
            }
            else if (parserObject instanceof Struct_Life_Adver){
                Struct_Life_Adver advert = (Struct_Life_Adver)parserObject;
                Message msg = Message.obtain();
                Bundle bundle  = new Bundle();
                ArrayList<AdvertInfosBean> bean = (ArrayList<AdvertInfosBean>)advert.advertInfo;
                // This branch forwards no respStatus, only respMsg, reqCode and the list.
                bundle.putString("presenter to ui" , "1035");
                bundle.putString("respMsg" , advert.respMsg);
                bundle.putString("reqCode" , advert.reqCode);
                bundle.putParcelableArrayList("list" , bean);
                msg.setData(bundle);
                sendMessageToUI(msg);
            }

            if(parserObject instanceof Struct_GetBalance){
                Struct_GetBalance getBalance = (Struct_GetBalance)parserObject;

                // Only status "0" replaces the cached balance, and a null respStatus would throw
                // here.
                if (getBalance.respStatus.equals("0")){
                    mCacheHelper.cacheString("mResp_Balance",getBalance.balance);
                }
            }

        }

    }

    /**
     * Nothing is released when the presenter is destroyed.
     */
    @Override
    public void onPresenterDestroy() {

    }
}
