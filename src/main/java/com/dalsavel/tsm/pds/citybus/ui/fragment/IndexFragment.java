/*
 * Builds the home screen shown inside MainActivity: a route search box, two picture banners, a
 * grid of eight shortcuts, a paged news list, a city label and a share button. Data comes by
 * request and reply. onCreateView sends the "advancelogin", "1036" and "1034" codes through the
 * presenter. receiveMsgPresenter dispatches on the reply code: banner links are cached as
 * comma-joined strings and the banners are redrawn from that cache, while news pages are appended
 * to the list. The host activity is captured in onAttach, initUI must find the views before any
 * other setup uses them, and a location client runs from onCreateView until onDestroyView.
 */
package com.dalsavel.tsm.pds.citybus.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.dalsavel.tsm.pds.citybus.R;
import com.dalsavel.tsm.pds.citybus.adapter.NewsColumnsAdapter;
import com.dalsavel.tsm.pds.citybus.consts.Defaultcontent;
import com.dalsavel.tsm.pds.citybus.convenientbanner.ConvenientBanner;
import com.dalsavel.tsm.pds.citybus.convenientbanner.holder.BannerHolderView;
import com.dalsavel.tsm.pds.citybus.convenientbanner.holder.CBViewHolderCreator;
import com.dalsavel.tsm.pds.citybus.convenientbanner.listener.OnItemClickListener;
import com.dalsavel.tsm.pds.citybus.frame.BasePresenter;
import com.dalsavel.tsm.pds.citybus.frame.IPresenter;
import com.dalsavel.tsm.pds.citybus.frame.IView;
import com.dalsavel.tsm.pds.citybus.frame.PresenterManager;
import com.dalsavel.tsm.pds.citybus.presenter.BehaviorRecordPresenter;
import com.dalsavel.tsm.pds.citybus.presenter.LoginActivityPresenter;
import com.dalsavel.tsm.pds.citybus.struct.AdvertInfosBean;
import com.dalsavel.tsm.pds.citybus.struct.ListNewsBean;
import com.dalsavel.tsm.pds.citybus.struct.PicInfosBean;
import com.dalsavel.tsm.pds.citybus.ui.AdvanceActivity;
import com.dalsavel.tsm.pds.citybus.ui.LoginActivity;
import com.dalsavel.tsm.pds.citybus.ui.MainActivity;
import com.dalsavel.tsm.pds.citybus.ui.NewsActivity;
import com.dalsavel.tsm.pds.citybus.ui.RouteQueryActivity;
import com.dalsavel.tsm.pds.citybus.ui.SalesNetworkActivity;
import com.dalsavel.tsm.pds.citybus.ui.UserGuideActivity;
import com.dalsavel.tsm.pds.citybus.utils.DialogUtils;
import com.tordano.metrol.activity.SplashActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import raltenex.yc.com.pingdingshanui.activity.PutCardRechargeActivity;
import raltenex.yc.com.pingdingshanui.activity.PutCardRecodeActivity;

/**
 * Implements IView so the presenter obtained in onCreateView can hand its replies back through
 * receiveMsgPresenter.
 */
public class IndexFragment extends BaseFragment implements IView {

    /**
     * Set in onAttach and used as the Context and cache owner everywhere below; the cast there
     * means this fragment can only be attached to a MainActivity.
     */
    MainActivity activity;
    private GridView business_gv;
    /**
     * Read from the cache in initUI and dialed by the "联系客服" shortcut; it stays null if
     * mCacheHelper was null at that time.
     */
    String mServicePhone;
    private ShareAction mShareAction;
    private UMShareListener mShareListener;

    //声明AMapLocationClient类对象
    private AMapLocationClient mLocationClient = null;
    //声明mLocationOption对象
    private AMapLocationClientOption mLocationOption = null;
    private ConvenientBanner imageViewPager1;
    private ConvenientBanner imageViewPager2;

    /**
     * Parallel to iconBusName: entry i of each array forms grid cell i, and the click switch in
     * initGridView relies on that position order.
     */
    private int[] iconBus = {R.mipmap.recharge, R.mipmap.query, R.mipmap.circuit, R.mipmap.micromall,
            R.mipmap.apply, R.mipmap.icon_path,
            R.mipmap.icon_userguide, R.mipmap.more
    };
    private String[] iconBusName = {"卡片充值", "卡片查询", "营业网点", "联系客服", "云公交卡","线路查询" , "使用指南", "更多"};
    /**
     * Picture URLs of the top banner, rebuilt on every initImageViewPager1 call; onStart reads its
     * size to decide whether to auto-turn.
     */
    private ArrayList<String> list1;
    /**
     * Picture URLs of the lower banner, rebuilt on every initImageViewPager2 call and checked in
     * onStart the same way as list1.
     */
    private ArrayList<String> list3;
    private TextView mCity;
    private RecyclerView mAdver;
    /**
     * Taken from each "1034" reply; the More button compares it with pageNum to decide whether
     * another page exists.
     */
    private int totalCount;
    /**
     * Parsed from the reply's "pageNo" field and compared with pageNum to show or hide the More
     * button.
     */
    private int totalPage;
    private Button mMore;
    IPresenter mBasePresenter = null;
    /**
     * 1-based number of the last news page requested; the More button increments it before sending
     * the next request.
     */
    private int pageNum = 1;
    /**
     * Stays null until the first non-empty news page arrives, which is how receiveMsgPresenter
     * tells a first page from an appended one.
     */
    NewsColumnsAdapter newsColumnsAdapter = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that is not a MainActivity fails here with a ClassCastException.
        activity = (MainActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_index, container, false);
        // Every request in this fragment except behaviorRecord goes through this presenter, and
        // its replies come back to receiveMsgPresenter.
        mBasePresenter = PresenterManager.getPresenter(this, LoginActivityPresenter.class);
        // initUI must run first because the banner views and the More button it finds are used by
        // the init calls that follow.
        initUI(view);
        initRouteSearch(view);
        // The replies to these two requests recache the banner links and redraw each banner; the
        // initImageViewPager calls below first draw whatever an earlier run left in the cache, or
        // the default pictures.
        advanceLogin();
        getAdvert();
        // A new view needs its own list setup, so the news list starts again from the first page.
        newsColumnsAdapter = null;
        pageNum = 1;
        initNews();
        initImageViewPager1();
        initImageViewPager2();
        initGridView(view);
        // initLocation creates the client that startLocation then uses, so the two must stay in
        // this order.
        initLocation();
        startLocation();
        // initShare builds mShareAction, which the share icon's click handler opens.
        initShare(view);
        return view;
    }

    private void initUI(View view) {
        if (mCacheHelper != null) {
            // Falls back to no number when the cache helper is missing.
            mServicePhone = mCacheHelper.getCacheString("service_phone");
        }
        mCity = (TextView) view.findViewById(R.id.tv_city);
        imageViewPager1 = (ConvenientBanner) view.findViewById(R.id.index_imageView_pager);
        imageViewPager2 = (ConvenientBanner) view.findViewById(R.id.img_viewpager);
        mAdver = (RecyclerView) view.findViewById(R.id.rv_adver);
        mMore = (Button) view.findViewById(R.id.bt_more);
        mMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The check assumes five items per page. With totalCount 12: pageNum 2 gives 5 <
                // 12 and pageNum 3 gives 10 < 12, so both are requested; pageNum 4 gives 15, so no
                // request is sent.
                pageNum = pageNum + 1;
                if ((pageNum - 1) * 5 < Integer.valueOf(totalCount)) {
                    // The dialog is dismissed at the top of receiveMsgPresenter, whichever reply
                    // arrives next.
                    DialogUtils.ShowProgressDialog("加载中....");
                    Bundle bundle = new Bundle();
                    Message msg = Message.obtain();
                    bundle.putInt("pageNum", pageNum);
                    // Same bundle shape as initNews: the page number plus the request code under
                    // "ui to presenter".
                    bundle.putString("ui to presenter", "1034");
                    msg.setData(bundle);
                    mBasePresenter.sendSyncMsgPresenter(msg);
                }
            }
        });
    }

    private void initRouteSearch(View view) {
        EditText searchEdit = (EditText)view.findViewById(R.id.search_edit);
        // TYPE_NULL keeps the soft keyboard from opening, so a tap only leads to the route query
        // screen.
        searchEdit.setInputType(InputType.TYPE_NULL);
        searchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, RouteQueryActivity.class);
                startActivity(intent);
            }
        });
    }

    private void getAdvert() {
        // The host activity builds the message with the request code under "ui to presenter"; the
        // reply is handled in the "1036" case.
        Message msg = activity.getSendMessage("ui to presenter", "1036");
        mBasePresenter.sendSyncMsgPresenter(msg);
    }

    private void advanceLogin() {
        // The reply is handled in the "advancelogin" case, which feeds the top banner.
        Message msg = activity.getSendMessage("ui to presenter", "advancelogin");
        mBasePresenter.sendSyncMsgPresenter(msg);
    }

    private void initNews() {
        // Built by hand rather than through activity.getSendMessage because the page number has to
        // go in the same bundle.
        Bundle bundle = new Bundle();
        Message msg = Message.obtain();
        bundle.putInt("pageNum", pageNum);
        bundle.putString("ui to presenter", "1034");
        msg.setData(bundle);
        mBasePresenter.sendSyncMsgPresenter(msg);
    }

    @Override
    public void receiveMsgPresenter(Message msg) {
        // value must not be null, since a switch on a null String throws NullPointerException.
        Bundle bundle = msg.getData();
        String value = bundle.getString("presenter to ui");
        // Runs for every reply code, including replies that no progress dialog was opened for.
        DialogUtils.DismissProgressDialog();
        switch (value) {
            case "advancelogin":
                // Each picture adds its link, its out-link with "/" appended, and its skip flag,
                // each followed by a comma. For two pictures with links a and b and out-links x
                // and null: urls becomes "a,b,", out_urls becomes "x/,null/,", and String.split
                // later drops the trailing empty entry.
                ArrayList<PicInfosBean> picInfos = bundle.getParcelableArrayList("list");
                String urls = "";
                String out_urls = "";
                String isSkips = "";
                if (picInfos != null) {
                    for (int i = 0; i < picInfos.size(); i++) {
                        PicInfosBean picInfosBean = picInfos.get(i);
                        String pic_link = picInfosBean.pic_link;
                        urls = urls + pic_link + ",";
                        // Appending "/" turns a null out-link into "null/" and an empty one into
                        // "/", the two values the banner click handler treats as having no target.
                        String out_pic_link = picInfosBean.pic_outlink+"/";
                        out_urls = out_urls + out_pic_link + ",";
                        String SHOWTYPE_Name = picInfosBean.isSkip;
                        isSkips = isSkips + SHOWTYPE_Name + ",";
                    }
                }
                // With a null list the empty strings are cached, so initImageViewPager1 falls back
                // to its default pictures.
                activity.mCacheHelper.cacheString("urls", urls);
                activity.mCacheHelper.cacheString("out_urls", out_urls);
                activity.mCacheHelper.cacheString("isSkips", isSkips);
                initImageViewPager1();
                break;
            case "1034":
                // These fields are parsed before respStatus is checked, so a missing or
                // non-numeric value throws NumberFormatException even on a failed reply.
                String statusCode = bundle.getString("respStatus");
                String pageNo = bundle.getString("pageNo");
                final int startItemIndex = Integer.parseInt(bundle.getString("startItemIndex"));
                Integer.parseInt(bundle.getString("endItemIndex"));
                totalCount = Integer.parseInt(bundle.getString("totalCount"));
                // Example: with pageNum 1 and totalPage 3 the More button below is shown; once
                // pageNum reaches 3 it is hidden.
                totalPage = Integer.parseInt(pageNo);
                if ("true".equals(statusCode)) {
                    final List<ListNewsBean> listNewsBean = bundle.getParcelableArrayList("list");
                    // An empty or missing page changes neither the button nor the list.
                    if (listNewsBean != null && listNewsBean.size() != 0) {
                        if (pageNum < totalPage) {
                            mMore.setVisibility(View.VISIBLE);
                        } else {
                            mMore.setVisibility(View.GONE);
                        }
                        // The layout manager and divider are added once, with the first page, so
                        // later pages reuse them and the dividers are not stacked.
                        if (newsColumnsAdapter == null) {
                            mAdver.setLayoutManager(new LinearLayoutManager(activity));
                            newsColumnsAdapter = new NewsColumnsAdapter(listNewsBean, activity);
                            mAdver.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
                            mAdver.setAdapter(newsColumnsAdapter);
                        } else {
                            // Appends, so the adapter ends up holding all pages received in order.
                            newsColumnsAdapter.addItem(listNewsBean);
                        }
                        // The listener is replaced on every reply; the adapter holds the items of
                        // every page loaded so far, so a position indexes its list directly.
                        newsColumnsAdapter.setOnItemClickListener(new NewsColumnsAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                ListNewsBean news = newsColumnsAdapter.getItem(position);
                                if (news != null) {
                                    // Items without a detail URL ignore taps.
                                    if (news.detailURL != null) {
                                        Intent intent = new Intent(activity, NewsActivity.class);
                                        intent.putExtra("detailURL", news.detailURL);
                                        startActivity(intent);
                                    }
                                }
                            }
                        });
                    }

                }
                break;
            case "1036":
                // Same joining scheme as "advancelogin" but without skip flags, cached under the
                // singular keys "url" and "out_url" so the two banners do not overwrite each
                // other.
                ArrayList<AdvertInfosBean> advertInfos = bundle.getParcelableArrayList("list");
                String picture = "";
                String out_url = "";
                if(advertInfos != null) {
                    for (int i = 0; i < advertInfos.size(); i++) {
                        AdvertInfosBean picInfosBean = advertInfos.get(i);
                        String pic_link = picInfosBean.picture;
                        picture = picture + pic_link + ",";
                        String out_pic_link = picInfosBean.url+"/";
                        out_url = out_url + out_pic_link + ",";
                    }
                }
                activity.mCacheHelper.cacheString("url",picture);
                activity.mCacheHelper.cacheString("out_url",out_url);
                initImageViewPager2();
                break;
        }
    }

    private void initShare(View view) {
        ImageView mIvshare = (ImageView) view.findViewById(R.id.iv_share);
        mIvshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs analytics event "001" before showing the share board.
                MobclickAgent.onEvent(activity, "001");
                // mShareAction is assigned further down in this method, before any click can reach
                // this handler.
                mShareAction.open();
            }
        });
        // The listener keeps the activity only through a weak reference.
        mShareListener = new IndexFragment.CustomShareListener(activity);
        mShareAction = new ShareAction(activity).setDisplayList(
                SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.MORE)
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        // The two copy buttons only show a toast; every other entry shares a web
                        // link.
                        if (snsPlatform.mShowWord.equals("umeng_sharebutton_copy")) {
                            Toast.makeText(activity, "复制文本按钮", Toast.LENGTH_LONG).show();
                        } else if (snsPlatform.mShowWord.equals("umeng_sharebutton_copyurl")) {
                            Toast.makeText(activity, "复制链接按钮", Toast.LENGTH_LONG).show();
                        } else {
                            // The shared page is the fixed Defaultcontent.url with a fixed title,
                            // a blank description and the app icon as thumbnail; results go to
                            // mShareListener.
                            UMWeb web = new UMWeb(Defaultcontent.url);
                            web.setTitle("鹰城一卡通公交充值");//标题
                            web.setDescription("       ");//描述
                            web.setThumb(new UMImage(activity, R.mipmap.starticon));
                            new ShareAction(activity).withMedia(web)//分享内容
                                    .setPlatform(share_media)//分享平台
                                    .setCallback(mShareListener)//回调监听器
                                    .share();//执行分享
                        }
                    }
                });
    }

    private void initGridView(View view) {
        business_gv = (GridView) view.findViewById(R.id.business_gv);
        ArrayList<Map<String, Object>> data_list1 = new ArrayList<Map<String, Object>>();
        ArrayList<Map<String, Object>> data_list2 = new ArrayList<Map<String, Object>>();
        loadData(data_list1, data_list2);
        String[] from = {"image", "text"};
        // SimpleAdapter binds the map key "image" to R.id.image and "text" to R.id.text in each
        // item_index cell.
        SimpleAdapter simpleAdapter1 = new SimpleAdapter(activity, data_list1,
                R.layout.item_index, from, new int[]{R.id.image, R.id.text});
        business_gv.setAdapter(simpleAdapter1);
        business_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every shortcut needs the cached loginStatus to be true; otherwise any tap opens
                // the login screen. Position 7 ("更多") has no case, so tapping it while logged in
                // does nothing.
                if (mCacheHelper.getCacheBoolean("loginStatus")) {
                    switch (position) {
                        case 0://卡片充值
                            MobclickAgent.onEvent(activity, "009");
                            // The cached "usernamekey" is passed to the card screens as their
                            // userId.
                            Intent intent = new Intent(activity, PutCardRechargeActivity.class);
                            intent.putExtra("userId", mCacheHelper.getCacheString("usernamekey"));
                            startActivity(intent);
                            break;
                        case 1://卡片查询
                            MobclickAgent.onEvent(activity, "012");
                            Intent intent1 = new Intent(activity, PutCardRecodeActivity.class);
                            intent1.putExtra("userId", mCacheHelper.getCacheString("usernamekey"));
                            startActivity(intent1);
                            break;
                        case 2://营业网点
                            MobclickAgent.onEvent(activity, "017");
                            Intent intent2 = new Intent(activity, SalesNetworkActivity.class);
                            startActivity(intent2);
                            break;
                        case 3://联系客服
                            // ACTION_DIAL only opens the dialer with the number filled in, so the
                            // user still has to press call.
                            Intent intent3 = new Intent(Intent.ACTION_DIAL);
                            Uri data = Uri.parse("tel:" + mServicePhone);
                            intent3.setData(data);
                            startActivity(intent3);
                            break;
                        case 4://云公交卡
                            Intent intent4 = new Intent(activity, SplashActivity.class);
                            intent4.putExtra("userId", mCacheHelper.getCacheString("usernamekey"));
                            startActivity(intent4);
                            break;
                        case 5://线路查询
                            // Sends behavior "8" through behaviorRecord before the route query
                            // screen opens.
                            behaviorRecord("8");//行为记录
                            MobclickAgent.onEvent(activity, "018");
                            Intent intent5 = new Intent(activity, RouteQueryActivity.class);
                            startActivity(intent5);
                            break;
                        case 6://使用指南
                            Intent intent6 = new Intent(activity, UserGuideActivity.class);
                            startActivity(intent6);
                            break;
                    }
                } else {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    startActivity(intent);
                }

            }
        });
    }

    /**
     * 行为记录
     *
     * @param behavior 行为编号
     */
    protected void behaviorRecord(String behavior) {
        // Uses its own presenter, keyed on the activity, instead of mBasePresenter.
        BasePresenter presenter = PresenterManager.getPresenter(activity, BehaviorRecordPresenter.class);
        Message msg = activity.getSendMessage("ui to presenter", "1029");
        // getData returns the message's own bundle, so the behavior number travels alongside the
        // "1029" code.
        msg.getData().putString("behavior", behavior);
        presenter.sendSyncMsgPresenter(msg);
    }

    /**
     * 初始化定位
     */
    private void initLocation() {
        //初始化client
        mLocationClient = new AMapLocationClient(activity);
        //设置定位参数
        mLocationOption = getDefaultOption();
        // 设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        // 设置定位监听
        mLocationClient.setLocationListener(locationListener);
    }

    /**
     * 开始定位
     */
    private void startLocation() {
        // 设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        // With setOnceLocation(false) and a 2000 ms interval, updates keep arriving until
        // onDestroyView stops the client.
        mLocationClient.startLocation();
    }

    /**
     * 默认的定位参数
     */
    private AMapLocationClientOption getDefaultOption() {
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度模式
        mOption.setGpsFirst(false);//设置gps不优先
        mOption.setHttpTimeOut(30000);//设置网络请求超时时间为30秒
        mOption.setInterval(2000);//设置定位间隔为2秒
        mOption.setNeedAddress(true);//设置返回逆地址信息
        mOption.setOnceLocation(false);//设置持续定位
        mOption.setOnceLocationLatest(false);//设置不等待wifi刷新
        // This setter is static, so the protocol applies to every location client in the process,
        // not only this option.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//设置网络请求的协议为HTTP
        mOption.setSensorEnable(false);//设置不使用传感器
        mOption.setWifiScan(true); //设置开启wifi扫描
        mOption.setLocationCacheEnable(true); //设置使用缓存定位
        return mOption;
    }

    /**
     * 定位监听
     */
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            // A null update is ignored entirely, leaving the city label untouched.
            if (null != location) {
                StringBuffer sb = new StringBuffer();
                //errCode等于0代表定位成功，其他的为定位失败
                if (location.getErrorCode() == 0) {
                    //定位成功，缓存所在城市
                    String city = location.getCity();
                    // The city is cached only on success; on failure the value from an earlier
                    // success remains.
                    mCacheHelper.cacheString("city", city);
                } else {
                    sb.append("定位失败" + "\n");
                    sb.append("错误码:" + location.getErrorCode() + "\n");
                    sb.append("错误信息:" + location.getErrorInfo() + "\n");
                    sb.append("错误描述:" + location.getLocationDetail() + "\n");
                }
                // The label shows this fixed city on every update, whether or not the lookup
                // succeeded.
                mCity.setText("平顶山市");
                sb.toString();
            }
        }
    };

    private void loadData(ArrayList<Map<String, Object>> data_list1, ArrayList<Map<String, Object>> data_list2) {
        //图标
        int icon[] = iconBus;
        String iconName[] = iconBusName;
        // The loop is bounded by iconBus, so iconBusName needs at least as many entries; only
        // data_list1 is filled.
        for (int i = 0; i < icon.length; i++) {
            Map<String, Object> map1 = new HashMap<String, Object>();
            map1.put("image", icon[i]);
            map1.put("text", iconName[i]);
            data_list1.add(map1);
        }

    }


    /**
     * 初始化ImageViewPager1
     */
    private void initImageViewPager1() {
        // These are the comma-joined strings cached by the "advancelogin" case; on first run they
        // are empty and the defaults below are used.
        String urls = activity.mCacheHelper.getCacheString("urls");
        String out_urls = activity.mCacheHelper.getCacheString("out_urls");
        String isSkips = activity.mCacheHelper.getCacheString("isSkips");
        // list1 is a field and is replaced on every call, while list2 and showTypes are new locals
        // captured by this call's click listener.
        list1 = new ArrayList<>();
        final ArrayList<String> list2 = new ArrayList<>();
        final ArrayList<String> showTypes = new ArrayList<>();
        if (!TextUtils.isEmpty(urls)) {
            String [] split = urls.split(",");
            for (int i = 0;i<split.length;i++){
                list1.add(split[i]);
            }
        }else {
            // The default pictures have no out-links, so list2 stays empty and taps on them do
            // nothing.
            list1.add("https://www.cardapp.example/unionApp/img/pingdingshan10.png");
            list1.add("https://www.cardapp.example/unionApp/img/pingdingshan11.png");
            list1.add("https://www.cardapp.example/unionApp/img/pingdingshan12.png");
        }
        if (!TextUtils.isEmpty(out_urls)) {
            String [] split = out_urls.split(",");
            for (int i = 0;i<split.length;i++){
                list2.add(split[i]);
            }
        }
        if (!TextUtils.isEmpty(isSkips)) {
            String [] split = isSkips.split(",");
            for (int i = 0;i<split.length;i++){
                showTypes.add(split[i]);
            }
        }
        imageViewPager1.setPages(new CBViewHolderCreator<BannerHolderView>() {
                    @Override
                    public BannerHolderView createHolder() {
                        return new BannerHolderView(activity);
                    }
                }, list1)
                        //设置指示器
                .setPageIndicator(new int[]{R.mipmap.ic_page_indicator, R.mipmap.ic_page_indicator_focused})
                        // 设置指示器对其方式
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
        imageViewPager1.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // A tap proceeds when the picture has no skip flag or its flag is not "无事件", and
                // both lists are non-empty. For example, with flags ["无事件", "1"], position 0 is
                // ignored and position 1 goes on.
                if((position >= showTypes.size() || !"无事件".equals(showTypes.get(position))) && list1.size()>0 && list2.size()>0) {
                    // Filters out the "null/" and "/" values produced from null or empty
                    // out-links.
                    if (!"null/".equals(list2.get(position)) && !"/".equals(list2.get(position))) {
                        String pageUrl = list2.get(position);
                        // Links carrying the phone placeholder need a login first; the match
                        // ignores case.
                        if (pageUrl.toLowerCase().contains("CLD_MobileNo".toLowerCase()) && !mCacheHelper.getCacheBoolean("loginStatus")) {
                            Intent intent = new Intent(activity, LoginActivity.class);
                            startActivity(intent);
                        } else {
                            if (pageUrl.toLowerCase().contains("CLD_MobileNo".toLowerCase()) && mCacheHelper.getCacheBoolean("loginStatus")) {
                                // The placeholders match in any case; the rest of the URL keeps
                                // its case. For example, "/Pay?m=CLD_MobileNo&p=CLD_Platform"
                                // becomes "/Pay?m=<phone>&p=android".
                                pageUrl = pageUrl.replaceAll("(?i)CLD_MobileNo", mCacheHelper.getCacheString("mResp_PhoneNumber"));
                            }
                            // The remaining placeholders are filled for every link, logged in or
                            // not, before the page opens in AdvanceActivity.
                            pageUrl = pageUrl.replaceAll("(?i)CLD_Platform", "android");
                            pageUrl = pageUrl.replaceAll("(?i)CLD_AppId", "your_app_id");
                            pageUrl = pageUrl.replaceAll("(?i)CLD_AppVersion", mCacheHelper.getCacheString("app_version"));
                            Intent intent = new Intent(getActivity(), AdvanceActivity.class);
                            intent.putExtra("out_urls", pageUrl);
                            startActivity(intent);
                        }
                    }
                }
            }
        });

    }

    /**
     * 初始化ImageViewPager2
     */
    private void initImageViewPager2() {
        // Reads the "url" and "out_url" keys cached by the "1036" reply.
        String urls = activity.mCacheHelper.getCacheString("url");
        String out_url = activity.mCacheHelper.getCacheString("out_url");
        list3 = new ArrayList<>();
        final ArrayList<String> list2 = new ArrayList<>();
        if (!TextUtils.isEmpty(urls)) {
            String [] split = urls.split(",");
            for (int i = 0;i<split.length;i++){
                list3.add(split[i]);
            }
        }else {
            // Without cached data the banner shows this single default picture and has no link
            // targets.
            list3.add("http://test.cardapp.example:8008/unionApp/img/advertisement.png");
        }
        if (!TextUtils.isEmpty(out_url)) {
            String [] split = out_url.split(",");
            for (int i = 0;i<split.length;i++){
                list2.add(split[i]);
            }
        }
        imageViewPager2.setPages(new CBViewHolderCreator<BannerHolderView>() {
            @Override
            public BannerHolderView createHolder() {
                return new BannerHolderView(activity);
            }
        }, list3);
        imageViewPager2.setOnItemClickListener(new OnItemClickListener(){
            @Override
            public void onItemClick(int position) {
                // Unlike the top banner there are no skip flags here, so any picture with a usable
                // out-link opens.
                if(list3.size()>0 && list2.size()>0) {
                    if (!"null/".equals(list2.get(position)) && !"/".equals(list2.get(position))) {
                        String pageUrl = list2.get(position);
                        // Same placeholder handling as the top banner: a phone placeholder needs a
                        // login, and the others are filled in before AdvanceActivity opens.
                        if (pageUrl.toLowerCase().contains("CLD_MobileNo".toLowerCase()) && !mCacheHelper.getCacheBoolean("loginStatus")) {
                            Intent intent = new Intent(activity, LoginActivity.class);
                            startActivity(intent);
                        } else {
                            if (pageUrl.toLowerCase().contains("CLD_MobileNo".toLowerCase()) && mCacheHelper.getCacheBoolean("loginStatus")) {
                                pageUrl = pageUrl.replaceAll("(?i)CLD_MobileNo", mCacheHelper.getCacheString("mResp_PhoneNumber"));
                            }
                            pageUrl = pageUrl.replaceAll("(?i)CLD_Platform", "android");
                            pageUrl = pageUrl.replaceAll("(?i)CLD_AppId", "your_app_id");
                            pageUrl = pageUrl.replaceAll("(?i)CLD_AppVersion", mCacheHelper.getCacheString("app_version"));
                            Intent intent = new Intent(getActivity(), AdvanceActivity.class);
                            intent.putExtra("out_urls", pageUrl);
                            startActivity(intent);
                        }
                    }
                }
            }
        });

    }


    /**
     * 开始自动翻页
     */
    @Override
    public void onStart() {
        super.onStart();
        // onCreateView has already filled list1 and list3; a banner with a single picture is left
        // still. The top banner turns every 4000 ms and the lower one every 2000 ms.
        if (list1.size() >= 2) {
            imageViewPager1.startTurning(4000);
        }
        if (list3.size() >= 2) {
            imageViewPager2.startTurning(2000);
        }
    }

    /**
     * 停止自动翻页
     */
    @Override
    public void onStop() {
        super.onStop();
        // Both banners stop regardless of whether onStart started them.
        imageViewPager1.stopTurning();
        imageViewPager2.stopTurning();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops updates and releases the client; setting it to null makes a second call skip this
        // block, and the next onCreateView creates a fresh client.
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
    }

    /**
     * These visibility hooks are required by BaseFragment and do nothing here.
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

    /**
     * Static, so it holds no hidden reference to the fragment, and it reaches the activity only
     * through mActivity.
     */
    private static class CustomShareListener implements UMShareListener {

        private WeakReference<MainActivity> mActivity;

        private CustomShareListener(MainActivity activity) {
            mActivity = new WeakReference(activity);
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {

            // Favourites get their own toast; other platforms are checked against the excluded
            // list below.
            if (platform.name().equals("WEIXIN_FAVORITE")) {
                Toast.makeText(mActivity.get(), platform + " 收藏成功啦",
                        Toast.LENGTH_SHORT).show();
            } else {
                // Success toasts appear only for platforms outside this list, for example WEIXIN
                // or QQ; a SMS or EMAIL result shows nothing.
                if (platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS
                        && platform != SHARE_MEDIA.EMAIL
                        && platform != SHARE_MEDIA.FLICKR
                        && platform != SHARE_MEDIA.FOURSQUARE
                        && platform != SHARE_MEDIA.TUMBLR
                        && platform != SHARE_MEDIA.POCKET
                        && platform != SHARE_MEDIA.PINTEREST

                        && platform != SHARE_MEDIA.INSTAGRAM
                        && platform != SHARE_MEDIA.GOOGLEPLUS
                        && platform != SHARE_MEDIA.YNOTE
                        && platform != SHARE_MEDIA.EVERNOTE) {
                    Toast.makeText(mActivity.get(), platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // Uses the same excluded platforms as onResult; for the rest a failure toast is shown
            // and the throwable's message is logged under the tag "throw".
            if (platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS
                    && platform != SHARE_MEDIA.EMAIL
                    && platform != SHARE_MEDIA.FLICKR
                    && platform != SHARE_MEDIA.FOURSQUARE
                    && platform != SHARE_MEDIA.TUMBLR
                    && platform != SHARE_MEDIA.POCKET
                    && platform != SHARE_MEDIA.PINTEREST

                    && platform != SHARE_MEDIA.INSTAGRAM
                    && platform != SHARE_MEDIA.GOOGLEPLUS
                    && platform != SHARE_MEDIA.YNOTE
                    && platform != SHARE_MEDIA.EVERNOTE) {
                Toast.makeText(mActivity.get(), platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
                if (t != null) {
                    Log.d("throw", "throw:" + t.getMessage());
                }
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            // Shown for every platform, with no exclusions.
            Toast.makeText(mActivity.get(), platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    }

}
