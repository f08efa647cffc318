/*
 * Handles log-out. A UI message tagged "1025" triggers a request built from session values the
 * login reply cached. The parsed reply, read as a Struct_ChangeLoginPW, is posted back to the view
 * under the same code with its status and message.
 */
package com.dalsavel.tsm.pds.citybus.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.android.citylink.syncnetwork.network.SyncNetResponse;
import com.dalsavel.tsm.pds.citybus.frame.BasePresenter;
import com.dalsavel.tsm.pds.citybus.frame.IView;
import com.dalsavel.tsm.pds.citybus.struct.Struct_ChangeLoginPW;
import com.dalsavel.tsm.pds.citybus.utils.ZLog;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LoginOutPresenter extends BasePresenter {
    public LoginOutPresenter(Context context, IView iView) {
        super(context, iView);
    }

    /**
     * Ignores every message and always returns null.
     */
    @Override
    public Object sendMsgPresenter(Message msg) {
        return null;
    }

    /**
     * Only "1025" is acted on and other protocols fall through; a missing key makes the switch on
     * a null string throw NullPointerException.
     */
    @Override
    public void syncHandlerUIMsg(Message msg) {
        String pro = msg.getData().getString("ui to presenter");
        ZLog.d("--syncHandlerUIMsg--");
        switch (pro) {
            case "1025":
                loginOut();
                break;
        }
    }

    /**
     * Sends mResp_PhoneNumber rather than usernamekey as mobileNo, along with the cached nickname
     * and token, so these values come from an earlier login reply.
     */
    private void loginOut() {
        ArrayList<NameValuePair> list = new ArrayList<>();
        list.add(new BasicNameValuePair("reqCode", "1025"));
        list.add(new BasicNameValuePair("appId", "YOUR_APP_ID"));
        list.add(new BasicNameValuePair("mobileNo", mCacheHelper.getCacheString("mResp_PhoneNumber")));
        list.add(new BasicNameValuePair("userName", mCacheHelper.getCacheString("nicknamekey")));
        list.add(new BasicNameValuePair("token", mCacheHelper.getCacheString("mResp_Token")));
        requestHTTPS("https://www.busapp.example/unionApp/unionAppWeb/user/appLogout.action", "1025", list);
    }

    /**
     * A reply of any other type, or a null one, is dropped without a UI message.
     */
    @Override
    public void responseResultUI(SyncNetResponse response) {
        Object object = response.getmParserObject();
        if(object != null && object instanceof Struct_ChangeLoginPW){
            ZLog.d("--responseResultUI--");
            Struct_ChangeLoginPW loginout = (Struct_ChangeLoginPW) object;
            Message msg = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putString("presenter to ui", "1025");
            bundle.putString("respStatus", loginout.respStatus);
            bundle.putString("respMsg", loginout.respMsg);
            msg.setData(bundle);
            sendMessageToUI(msg);
        }
    }

    @Override
    public void onPresenterDestroy() {

    }
}
