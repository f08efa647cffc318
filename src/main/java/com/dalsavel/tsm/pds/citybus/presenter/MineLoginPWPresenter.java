/*
 * Changes the login password. A "1023" UI message supplies the old and new passwords, which are
 * stored in fields, hashed with MD5 and sent with the cached phone number, nickname and token. The
 * parsed Struct_ChangeLoginPW reply is posted back to the view under "1023" with its status and
 * message. Other reply types are dropped.
 */
package com.dalsavel.tsm.pds.citybus.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.android.citylink.syncnetwork.network.SyncNetResponse;
import com.dalsavel.tsm.pds.citybus.frame.BasePresenter;
import com.dalsavel.tsm.pds.citybus.frame.IView;
import com.dalsavel.tsm.pds.citybus.struct.Struct_ChangeLoginPW;
import com.dalsavel.tsm.pds.citybus.utils.RequestUtils;
import com.dalsavel.tsm.pds.citybus.utils.ZLog;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MineLoginPWPresenter extends BasePresenter {
    /**
     * Set only by syncHandlerUIMsg just before changeLoginPW reads them, so they hold the last
     * submitted pair.
     */
    private String oldLoginPwd = null ;
    private String newLoginPwd = null ;
    public MineLoginPWPresenter(Context context, IView iView) {
        super(context, iView);
    }

    @Override
    public Object sendMsgPresenter(Message msg) {
        return null;
    }

    /**
     * A missing "ui to presenter" key makes the switch throw NullPointerException; any code other
     * than "1023" is ignored.
     */
    @Override
    public void syncHandlerUIMsg(Message msg) {
        Bundle bundle = msg.getData();
        String pro = bundle.getString("ui to presenter");
        switch (pro) {
            case "1023":
                oldLoginPwd = bundle.getString("oldLoginPwd");
                newLoginPwd = bundle.getString("newLoginPwd");
                changeLoginPW();
                break;
        }
    }

    /**
     * Both passwords go through RequestUtils.md5Digest, the same hashing that loginAccount in
     * LoginActivityPresenter applies to the typed login password.
     */
    private void changeLoginPW() {
        ArrayList<NameValuePair> list = new ArrayList<>();
        list.add(new BasicNameValuePair("reqCode" , "1023"));
        list.add(new BasicNameValuePair("appId" , "YOUR_APP_ID"));
        list.add(new BasicNameValuePair("mobileNo" , mCacheHelper.getCacheString("mResp_PhoneNumber")));
        list.add(new BasicNameValuePair("newLoginPwd" , RequestUtils.md5Digest(newLoginPwd)));
        // The log line prints only a label and never the password value.
        ZLog.d("newLoginPwd->");
        list.add(new BasicNameValuePair("oldLoginPwd" , RequestUtils.md5Digest(oldLoginPwd)));
        list.add(new BasicNameValuePair("userName" ,mCacheHelper.getCacheString("nicknamekey")));
        list.add(new BasicNameValuePair("token" , mCacheHelper.getCacheString("mResp_Token")));
        requestHTTPS("https://www.busapp.example/unionApp/unionAppWeb/user/appResetPwdByOldPwd.action", "1023", list);
    }

    /**
     * The reply is forwarded whatever its respStatus is, so the view decides between success and
     * failure.
     */
    @Override
    public void responseResultUI(SyncNetResponse response) {
        Object object = response.getmParserObject();
        if(object != null && object instanceof Struct_ChangeLoginPW){
            Struct_ChangeLoginPW loginpw = (Struct_ChangeLoginPW) object;
            Message msg = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putString("presenter to ui", "1023");
            bundle.putString("respStatus", loginpw.respStatus);
            bundle.putString("respMsg", loginpw.respMsg);
            msg.setData(bundle);
            sendMessageToUI(msg);
        }
    }

    @Override
    public void onPresenterDestroy() {

    }
}
