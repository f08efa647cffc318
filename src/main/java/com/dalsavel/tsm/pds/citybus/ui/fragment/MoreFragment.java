/*
 * Shows a menu screen whose rows open the update check, feedback, the user guide, a customer phone
 * dialer and an about page. The host activity is cached in onAttach. It is then used as the
 * context for analytics events, intents and the update check. initView routes every row's taps to
 * this fragment's onClick, which logs an analytics event and then acts on the tapped row's id.
 */
package com.dalsavel.tsm.pds.citybus.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalsavel.tsm.pds.citybus.R;
import com.dalsavel.tsm.pds.citybus.ui.AboutUsActivity;
import com.dalsavel.tsm.pds.citybus.ui.FeedBackActivity;
import com.dalsavel.tsm.pds.citybus.ui.LoginActivity;
import com.dalsavel.tsm.pds.citybus.ui.MainActivity;
import com.dalsavel.tsm.pds.citybus.ui.UserGuideActivity;
import com.umeng.analytics.MobclickAgent;

import ezy.boost.update.UpdateManager;

public class MoreFragment extends BaseFragment implements View.OnClickListener {

    private TextView mTv_FeedBack;
    private TextView tv_operaGuide;
    MainActivity activity;
    private TextView mTvcustomerTel;
    private TextView tv_aboutUs;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to any activity other
        // than MainActivity, and every onClick branch relies on this field being set.
        activity = (MainActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_more, container, false);
        initView(view);
        return view;
    }

    /**
     * Called from onCreateView, so the lookups search only the freshly inflated layout; the update
     * row stays a local because nothing outside this method needs it.
     */
    private void initView(View view) {
        mTv_FeedBack = (TextView) view.findViewById(R.id.tv_feedback);
        tv_operaGuide = (TextView) view.findViewById(R.id.tv_operaGuide);
        mTvcustomerTel = (TextView) view.findViewById(R.id.tv_customerTel);
        tv_aboutUs = (TextView) view.findViewById(R.id.tv_aboutUs);
        TextView mTvupdate = (TextView) view.findViewById(R.id.tv_update);
        mTvupdate.setOnClickListener(this);

        tv_operaGuide.setOnClickListener(this);
        tv_aboutUs.setOnClickListener(this);
        mTvcustomerTel.setOnClickListener(this);
        mTv_FeedBack.setOnClickListener(this);
    }

    /**
     * Visibility hooks from BaseFragment; this screen does nothing on them.
     */
    @Override
    public void onFirstUserVisible() {

    }

    @Override
    public void onFirstUserInvisible() {

    }

    @Override
    public void onUserInvisible() {

    }

    @Override
    public void onUserVisible() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_update:
                MobclickAgent.onEvent(activity, "044");
                // The updater is configured on every tap, right before check, so these settings
                // are in place when the check runs.
                UpdateManager.setDebuggable(true);
                UpdateManager.setWifiOnly(false);
                UpdateManager.setUrl("https://download.updates.example/pds/info.txt", "yyb");
                UpdateManager.check(activity, true);
                break;
            case R.id.tv_feedback:
                //意见反馈
                MobclickAgent.onEvent(activity, "034");
                // Feedback needs a signed-in user: when the cached loginStatus flag is true
                // FeedBackActivity opens, otherwise LoginActivity opens instead.
                if (mCacheHelper.getCacheBoolean("loginStatus")) {
                    Intent intent = new Intent(activity, FeedBackActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.tv_operaGuide:
                MobclickAgent.onEvent(activity, "033");
                Intent intent = new Intent(activity, UserGuideActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_customerTel:
                //拨打客服电话
                MobclickAgent.onEvent(activity, "035");

                String number = "0000-0000000";
                // ACTION_DIAL only opens the dialer with the number filled in and the user still
                // places the call, so no call permission is needed.
                Intent intent2 = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:" + number);
                intent2.setData(data);
                startActivity(intent2);

                break;
            case R.id.tv_aboutUs:
                //关于我们
                MobclickAgent.onEvent(activity, "036");
                Intent intent1 = new Intent(activity, AboutUsActivity.class);
                startActivity(intent1);
                break;

        }
    }
}
