/*
 * Shows the discover tab: a loan entry image and a list of advert pictures fetched through a
 * presenter with request code "1035". The reply arrives in receiveMsgPresenter, which fills the
 * picture list, builds the adapter and handles taps. A tapped advert opens its link in
 * AdvanceActivity after placeholder substitution, or sends the user to login when the link needs a
 * phone number and nobody is logged in. A phone-number input dialog and a reflective change to its
 * button handling are also defined here.
 */
package com.dalsavel.tsm.pds.citybus.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalsavel.tsm.pds.citybus.R;
import com.dalsavel.tsm.pds.citybus.adapter.LifeNewsAdapter;
import com.dalsavel.tsm.pds.citybus.frame.IPresenter;
import com.dalsavel.tsm.pds.citybus.frame.IView;
import com.dalsavel.tsm.pds.citybus.frame.PresenterManager;
import com.dalsavel.tsm.pds.citybus.presenter.LoginActivityPresenter;
import com.dalsavel.tsm.pds.citybus.struct.AdvertInfosBean;
import com.dalsavel.tsm.pds.citybus.ui.AdvanceActivity;
import com.dalsavel.tsm.pds.citybus.ui.LoginActivity;
import com.dalsavel.tsm.pds.citybus.ui.MainActivity;
import com.dalsavel.tsm.pds.citybus.widget.IButtonHandler;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.ArrayList;

import tsm.citylink.clespsdk.CldEspUtil;

public class DiscoverFragment extends BaseFragment implements IView{
    MainActivity  activity;
    private ImageView mLoan;
    private RecyclerView mRvAdver;
    /**
     * Picture links from the latest "1035" reply, in reply order; positions here line up with the
     * advertInfos list read by the click handler.
     */
    private ArrayList<String> mPictures = new ArrayList<>();
    IPresenter mBasePresenter = null;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a MainActivity or this cast throws ClassCastException; activity is read
        // later when building messages and intents.
        activity = (MainActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discover, container, false);
        // The presenter is fetched before initNews, which sends through it; onAttach has already
        // set activity, which initNews also needs.
        mBasePresenter = PresenterManager.getPresenter(this, LoginActivityPresenter.class);
        initUI(view);
        initNews();
        return view;
    }

    private void initUI(View view) {
        mLoan = (ImageView) view.findViewById(R.id.img_loan);
        mRvAdver = (RecyclerView) view.findViewById(R.id.rv_life_adver);
        String statues = mCacheHelper.getCacheString("success");
        int life360Setting = mCacheHelper.getCacheInt("Life360Setting");
        // The loan image is hidden only when the cached "success" value is the string "true" and
        // Life360Setting is 0; any other combination shows it and attaches the click handler.
        if("true".equals(statues) && life360Setting == 0){
            mLoan.setVisibility(View.GONE);
        }else{
            mLoan.setVisibility(View.VISIBLE);
            mLoan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logged-in users get an analytics event and the "cld_loan" flow started
                    // through CldEspUtil; everyone else is sent to LoginActivity.
                    if(mCacheHelper.getCacheBoolean("loginStatus")) {
                        MobclickAgent.onEvent(activity,"020");
                        CldEspUtil.CldEspStart(getActivity(), "cld_loan");
                    }else{
                        Intent intent = new Intent(activity, LoginActivity.class);
                        startActivity(intent);
                    }
                }
            });
        }
    }

    private void initNews() {
        String key = "ui to presenter";
        String value = "1035";
        // Request code "1035" goes out under the key "ui to presenter"; the answer comes back in
        // receiveMsgPresenter under "presenter to ui".
        Message msg = activity.getSendMessage(key, value);
        mBasePresenter.sendSyncMsgPresenter(msg);
    }

    @Override
    public void receiveMsgPresenter(Message msg) {
        Bundle bundle = msg.getData();
        String value = bundle.getString("presenter to ui");
        // A switch on a null String throws NullPointerException, so every reply bundle must carry
        // a "presenter to ui" value.
        switch (value){
            case "1035":
                String reqCode = bundle.getString("reqCode");
                // reqCode is a string; only "true" in any case counts as success, while null or
                // anything else leaves the list untouched.
                if(Boolean.parseBoolean(reqCode)){
                    ArrayList<AdvertInfosBean> advertInfos = bundle.getParcelableArrayList("list");
                    String picture = "";
                    String out_url = "";
                    if(advertInfos != null  && advertInfos.size() != 0){
                        for(int i = 0 ;i < advertInfos.size();i ++){
                            AdvertInfosBean picInfosBean = advertInfos.get(i);
                            String pic_link = picInfosBean.picture;
                            // Links are joined with commas and split again below, so a picture
                            // link must not contain a comma, or mPictures gains extra entries and
                            // stops lining up with advertInfos. For "a.png" and "b.png" the joined
                            // text is "a.png,b.png," and split yields two entries, dropping the
                            // trailing empty one.
                            picture = picture + pic_link + ",";
                            String out_url_link = picInfosBean.url + "/";
                            out_url = out_url + out_url_link + ",";
                        }
                        // Cleared before refilling so a repeated reply replaces the pictures
                        // rather than appending to them.
                        mPictures.clear();
                        if(! TextUtils.isEmpty(picture)){
                            String[] split = picture.split(",");
                            for(String aSplit: split){
                                mPictures.add(aSplit);
                            }
                        }

                        mRvAdver.setLayoutManager(new LinearLayoutManager(activity));
                        // The divider is added only once; without this check each reply would
                        // stack another divider on the list.
                        if(mRvAdver.getItemDecorationCount() == 0){
                            mRvAdver.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
                        }
                        LifeNewsAdapter mLifeNewsAdapter = new LifeNewsAdapter(mPictures,activity);
                        mRvAdver.setAdapter(mLifeNewsAdapter);
                        mLifeNewsAdapter.setOnItemClickListener(new LifeNewsAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                String pageUrl = advertInfos.get(position).url;
                                String isSkip = advertInfos.get(position).isSkip;
                                // Adverts whose isSkip equals "无事件" ignore taps.
                                if(!"无事件".equals(isSkip)){
                                    // A CLD_MobileNo placeholder, matched in any case, needs a
                                    // logged-in user; without one the tap opens LoginActivity and
                                    // the link is not shown.
                                    if(pageUrl.toLowerCase().contains("CLD_MobileNo".toLowerCase()) && ! mCacheHelper.getCacheBoolean("loginStatus")){
                                        Intent intent = new Intent(activity,LoginActivity.class);
                                        startActivity(intent);
                                    }else{
                                        if(pageUrl.toLowerCase().contains("CLD_MobileNo".toLowerCase()) && mCacheHelper.getCacheBoolean("loginStatus")){
                                            pageUrl =  pageUrl.replaceAll("(?i)CLD_MobileNo", mCacheHelper.getCacheString("mResp_PhoneNumber"));
                                        }
                                        // The placeholders match in any case; the rest of the
                                        // link keeps its case. For example "Page?p=CLD_Platform"
                                        // becomes "Page?p=android".
                                        pageUrl = pageUrl.replaceAll("(?i)CLD_Platform", "android").replaceAll("(?i)CLD_AppId", "YOUR_APP_ID")
                                                .replaceAll("(?i)CLD_AppVersion", mCacheHelper.getCacheString("app_version"));
                                        Intent intent = new Intent(getActivity(), AdvanceActivity.class);
                                        intent.putExtra("out_urls",pageUrl);
                                        startActivity(intent);
                                    }
                                }
                            }
                        });
                    }
                }
                break;
        }
    }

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
    /**
     * 输入需要验证的手机号
     */
    private void showInputDialog() {
        final EditText editText = new EditText(getActivity());
        // The confirm listener checks the trimmed input: empty text only shows a toast, while a
        // number is passed to CldEspVerify, animation resources are set, an analytics event is
        // logged and the "cld_loan" flow starts.
        AlertDialog inputDialog = new AlertDialog.Builder(getActivity()).setTitle("请输入手机号").setView(editText)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //判断用户要验证的手机号是否为空
                        if("".equals(editText.getText().toString().trim())){
                            Toast.makeText(getActivity(),"请输入手机号",Toast.LENGTH_SHORT).show();
                        }else {
                            //手机号验证
                            CldEspUtil.CldEspVerify("",editText.getText().toString());
                            CldEspUtil.CldInitRes(R.anim.activity_open_enter, R.anim.activity_open_exit, R.anim.activity_close_enter, R.anim.activity_close_exit);
                            MobclickAgent.onEvent(activity,"020");
                            CldEspUtil.CldEspStart(getActivity(), "cld_loan");
                            // Dismissal is called only on the non-empty path; the empty path shows
                            // the toast and leaves the dialog to its button handler.
                            dialog.dismiss();
                        }
                    }
                }).create();

        // Outside taps cannot close it, and setDialogCancelable swaps the button handler before
        // the dialog is shown.
        inputDialog.setCanceledOnTouchOutside(false);
        setDialogCancelable(inputDialog);
        inputDialog.show();
    }

    /**
     * 禁用AlertDialog按返回键的关闭方式 关闭和按钮监听后dialog窗口将不会自动关闭。
     */
    private void setDialogCancelable(AlertDialog alertDialog) {
        // 利用反射机制监听事件
        try {
            // Reaches the dialog's private mAlert field and, inside that object, its mHandler
            // field, replacing the handler with an IButtonHandler bound to this dialog.
            Field field = alertDialog.getClass().getDeclaredField("mAlert");
            field.setAccessible(true);
            // 获得mAlert变量的值
            Object obj = field.get(alertDialog);
            field = obj.getClass().getDeclaredField("mHandler");
            field.setAccessible(true);
            // 修改mHandler变量的值，使用新的ButtonHandler类
            field.set(obj, new IButtonHandler(alertDialog));
        } catch (Exception e) {
            // If either field is missing or inaccessible, the exception is only printed and the
            // dialog keeps its normal handler.
            e.printStackTrace();
        }
    }
}
