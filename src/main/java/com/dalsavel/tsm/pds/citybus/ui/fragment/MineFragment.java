/*
 * Shows the account tab: the phone number or a login prompt, the cached balance in yuan, and
 * entries for changing the login password and logging out. Both visibility callbacks read the
 * phone number, balance and login flag from the cache helper, and onUserVisible first asks
 * LoginActivityPresenter for a balance refresh with code "1028". Logout goes through a confirm
 * dialog that sends code "1025" to LoginOutPresenter and resets the labels at once; replies to
 * this view are ignored.
 */
package com.dalsavel.tsm.pds.citybus.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsavel.tsm.pds.citybus.R;
import com.dalsavel.tsm.pds.citybus.frame.BasePresenter;
import com.dalsavel.tsm.pds.citybus.frame.IPresenter;
import com.dalsavel.tsm.pds.citybus.frame.IView;
import com.dalsavel.tsm.pds.citybus.frame.PresenterManager;
import com.dalsavel.tsm.pds.citybus.presenter.LoginActivityPresenter;
import com.dalsavel.tsm.pds.citybus.presenter.LoginOutPresenter;
import com.dalsavel.tsm.pds.citybus.ui.LoginActivity;
import com.dalsavel.tsm.pds.citybus.ui.MainActivity;
import com.dalsavel.tsm.pds.citybus.ui.MineLoginPassWord;
import com.dalsavel.tsm.pds.citybus.widget.CustomDialog;
import com.umeng.analytics.MobclickAgent;

public class MineFragment extends BaseFragment implements View.OnClickListener, IView {
    MainActivity activity;
    private String mUsernamekey;
    private TextView mUsername;
    private TextView mLoginPassword;
    private TextView mLoginOut;
    private TextView mTvYue;
    private BasePresenter mPresenter;
    private String mResp_balance;
    /**
     * LoginOutPresenter, used only for the logout message; getBalance fetches its own
     * LoginActivityPresenter instead.
     */
    private IPresenter mBasePresenter = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a MainActivity; its cache helper supplies the phone number and balance.
        activity = (MainActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        initView(view);
        // Both presenters are keyed to the host activity rather than to this fragment, unlike
        // DiscoverFragment, which passes itself.
        mBasePresenter = PresenterManager.getPresenter(activity, LoginOutPresenter.class);
        mPresenter = PresenterManager.getPresenter(activity, LoginActivityPresenter.class);
        return view;
    }

    private void initView(View view) {
        mUsername = (TextView) view.findViewById(R.id.tv_username);
        mLoginPassword = (TextView) view.findViewById(R.id.tv_loginPassword);
        mLoginOut = (TextView) view.findViewById(R.id.tv_loginOut);
        mTvYue = (TextView) view.findViewById(R.id.tv_yue);
        mLoginPassword.setOnClickListener(this);
        mLoginOut.setOnClickListener(this);
        mUsername.setOnClickListener(this);
    }

    @Override
    public void onFirstUserVisible() {
        mUsernamekey = activity.mCacheHelper.getCacheString("mResp_PhoneNumber");
        String cacheString = activity.mCacheHelper.getCacheString("mResp_Balance");
        // A missing or empty cache leaves mResp_balance as it was, null on first show, so the
        // balance line stays blank.
        if (cacheString != null && !TextUtils.isEmpty(cacheString)) {
            // Zero is shown as "0" rather than the "0.0" the conversion would give.
            if (cacheString.equals("0")) {
                mResp_balance = "0";
            } else {
                mResp_balance = getRealBalance(cacheString);
            }
        }
        // The balance line appears only when logged in and a balance is known, as "余额: X 元".
        mTvYue.setText(mCacheHelper.getCacheBoolean("loginStatus") && mResp_balance != null ? "余额: " + mResp_balance + " 元" : "");
        if (mCacheHelper.getCacheBoolean("loginStatus")) {
            mUsername.setText(mUsernamekey);
            Drawable top = getResources().getDrawable(R.mipmap.account_in);
            mUsername.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
        } else {
            mUsername.setText("登录/注册");
            Drawable top = getResources().getDrawable(R.mipmap.account_out);
            mUsername.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
        }
    }

    private String getRealBalance(String cacheString) {
        String result = "";
        // The literal text "null" and empty input both return an empty string.
        if (cacheString != null && !cacheString.equals("null") && !("").equals(cacheString)) {
            // The cache holds an integer count of fen; new Integer throws NumberFormatException
            // for anything else, such as a decimal. Dividing by 100.0 gives yuan: "1250" becomes
            // 12.5 and prints as "12.5", and "100" prints as "1.0".
            int balanceFen = new Integer(cacheString);
            double balance = balanceFen / 100.0;
            result = "" + balance;
        }
        return result;
    }

    @Override
    public void onFirstUserInvisible() {

    }

    @Override
    public void onUserInvisible() {
        // On hiding, only the name label and its icon are refreshed; the balance text is left as
        // it is.
        if (mCacheHelper.getCacheBoolean("loginStatus")) {
            mUsername.setText(mUsernamekey);
            Drawable top = getResources().getDrawable(R.mipmap.account_in);
            mUsername.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
        } else {
            mUsername.setText("登录/注册");
            Drawable top = getResources().getDrawable(R.mipmap.account_out);
            mUsername.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
        }
    }

    @Override
    public void onUserVisible() {
        // The balance refresh is requested first, then the cached values are read and shown.
        getBalance();
        mUsernamekey = activity.mCacheHelper.getCacheString("mResp_PhoneNumber");
        String cacheString = activity.mCacheHelper.getCacheString("mResp_Balance");
        // A null cache entry keeps the previous balance.
        if (cacheString != null) {
            if (cacheString.equals("0") && !TextUtils.isEmpty(cacheString)) {
                mResp_balance = "0";
            } else {
                mResp_balance = getRealBalance(cacheString);
            }
        }
        mTvYue.setText(mCacheHelper.getCacheBoolean("loginStatus") && mResp_balance != null ? "余额: " + mResp_balance + " 元" : "");
        if (mCacheHelper.getCacheBoolean("loginStatus")) {
            mUsername.setText(mUsernamekey);
            Drawable top = getResources().getDrawable(R.mipmap.account_in);
            mUsername.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
        } else {
            mUsername.setText("登录/注册");
            Drawable top = getResources().getDrawable(R.mipmap.account_out);
            mUsername.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_username:
                // The username label acts only when logged out, opening LoginActivity; when logged
                // in a tap does nothing.
                if (!(mCacheHelper.getCacheBoolean("loginStatus"))) {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.tv_loginPassword:
                /**
                 * umeng 埋点
                 */
                MobclickAgent.onEvent(activity, "030");
                // Password change needs a logged-in user; everyone else is sent to LoginActivity.
                if (mCacheHelper.getCacheBoolean("loginStatus")) {
                    Intent intent = new Intent(activity, MineLoginPassWord.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.tv_loginOut:
                MobclickAgent.onEvent(activity, "032");
                // Logout asks for confirmation only when logged in; otherwise a toast asks the
                // user to log in first.
                if (mCacheHelper.getCacheBoolean("loginStatus")) {
                    showDialog();
                } else {
                    Toast.makeText(activity, "请先登陆", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }


    /**
     * 获取余额
     */
    private void getBalance() {
        // Nothing is requested while logged out.
        if (mCacheHelper.getCacheBoolean("loginStatus")) {
            String key = "ui to presenter";
            String value = "1028";
            // This local presenter shadows the LoginOutPresenter field, so the balance request
            // goes to LoginActivityPresenter.
            IPresenter mBasePresenter = PresenterManager.getPresenter(activity, LoginActivityPresenter.class);
            Message msg = activity.getSendMessage(key, value);
            mBasePresenter.sendSyncMsgPresenter(msg);
        }
    }

    /**
     * Empty: replies such as the balance answer are not handled here, and the screen shows the
     * balance from the cache instead.
     */
    @Override
    public void receiveMsgPresenter(Message msg) {

    }

    private void showDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(activity);
        builder.setMessage("确认退出登陆");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The message is built by hand with the "ui to presenter" key instead of through
                // activity.getSendMessage.
                Message msg = Message.obtain();
                Bundle bundle = new Bundle();
                String key = "ui to presenter";
                String value = "1025";
                bundle.putString(key, value);
                msg.setData(bundle);
                mBasePresenter.sendSyncMsgPresenter(msg);
                // Labels are reset right after sending, without waiting for any reply from the
                // presenter.
                mTvYue.setText("");
                mUsername.setText("登录/注册");
                Drawable top = getResources().getDrawable(R.mipmap.account_out);
                mUsername.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

}
