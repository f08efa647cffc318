/*
 * Shows the details of one bus line. getIntentData reads a line id from the "station" extra and
 * starts an asynchronous line search with the map library's BusLineSearch. onBusLineSearched fills
 * in the line name, first and last bus times, fare and station list from the first returned line.
 * Each station name is compared with the cached "BUSSTATION" value, cut at its first "(", and the
 * matching station is marked type "1" while the others get "0". RouteLineAdapter then renders the
 * list. onDestroy blanks that cache entry, and receiveMsgPresenter is empty, so the screen handles
 * no presenter messages.
 */
package com.dalsavel.tsm.pds.citybus.ui;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.busline.BusLineQuery;
import com.amap.api.services.busline.BusLineResult;
import com.amap.api.services.busline.BusLineSearch;
import com.amap.api.services.busline.BusStationItem;
import com.dalsavel.tsm.pds.citybus.R;
import com.dalsavel.tsm.pds.citybus.adapter.RouteLineAdapter;
import com.dalsavel.tsm.pds.citybus.struct.StationType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 路线详情界面
 */
public class RouteLineActivity extends CldBaseActivity implements View.OnClickListener, BusLineSearch.OnBusLineSearchListener {

    private ImageButton mImbtnBack;
    private TextView mTitle, mRouteline, mOrigin, mTerminus, mFares;
    private ImageView mIvSwitch;
    private RecyclerView mRoutelines;
    /**
     * The list is rebuilt from scratch on each successful search callback and handed to a new
     * RouteLineAdapter.
     */
    private List<StationType> datas;
    private RouteLineAdapter routeLineAdapter;
    //公交车路线参数
    private String busId;
    //公交车名称
    private String busName;
    //公交车查询信息类
    private BusLineQuery busLineQuery;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_line);
        // The search starts here, before initUi binds the views that onBusLineSearched writes to.
        // Those writes depend on the asynchronous callback arriving after onCreate finishes.
        getIntentData();
        initUi();
        initData();
    }

    private void getIntentData() {
        // The "station" extra is used as the line id, because the query is built with
        // SearchType.BY_LINE_ID.
        busId = getIntent().getStringExtra("station");
        //初始化公交线路查询参数：线路参数、查找类型、城市编码
        busLineQuery = new BusLineQuery(busId, BusLineQuery.SearchType.BY_LINE_ID, "0375");
        //查找公交车的路线
        BusLineSearch busLineSearch = new BusLineSearch(this, busLineQuery);
        //设置监听
        busLineSearch.setOnBusLineSearchListener(this);
        //执行查找路线
        busLineSearch.searchBusLineAsyn();
    }

    private void initUi() {

        mImbtnBack = (ImageButton) findViewById(R.id.imbtn_back);
        mTitle = (TextView) findViewById(R.id.title);
        mIvSwitch = (ImageView) findViewById(R.id.iv_switch);
        mImbtnBack.setOnClickListener(this);
        mTitle.setText("线路详情");
        mIvSwitch.setVisibility(View.GONE);
        //路线
        mRouteline = (TextView) findViewById(R.id.tv_routeline);
        //首班车时间
        mOrigin = (TextView) findViewById(R.id.tv_origin);
        //末班车时间
        mTerminus = (TextView) findViewById(R.id.tv_terminus);
        //票价
        mFares = (TextView) findViewById(R.id.tv_fares);
        //站点信息
        mRoutelines = (RecyclerView) findViewById(R.id.rv_routeline);
    }

    private void initData() {
        // Only the layout manager is set here; the adapter is attached in onBusLineSearched, so
        // the list stays empty until a result arrives.
        mRoutelines.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This blanks the boarding-station value that onBusLineSearched matches station names
        // against.
        mCacheHelper.cacheString("BUSSTATION", "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imbtn_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void receiveMsgPresenter(Message msg) {

    }

    @Override
    public void onBusLineSearched(BusLineResult busLineResult, int i) {

        // Nothing on screen changes when the result is null or holds no lines, and the int result
        // code is not checked.
        if (busLineResult != null && busLineResult.getBusLines() != null && !busLineResult.getBusLines().isEmpty()) {

            List<BusLineItem> busLines = busLineResult.getBusLines();
            // Only the first returned line is displayed, even if the search returns several.
            BusLineItem busLineItem = busLines.get(0);
            //获取线路名称
            String busLineName = busLineItem.getBusLineName();
            //显示线路
            mRouteline.setText(busLineName);
            //获取首末班车时间
            Date firstBusTime = busLineItem.getFirstBusTime();
            Date lastBusTime = busLineItem.getLastBusTime();
            //转化首末班车时间的格式
            SimpleDateFormat format = new SimpleDateFormat("HH:mm");
            //显示首末班车时间
            if (firstBusTime != null && lastBusTime != null) {
                String firstBus = format.format(firstBusTime);
                String lastBus = format.format(lastBusTime);
                mOrigin.setText(firstBus);
                mTerminus.setText(lastBus);
            } else {
                mOrigin.setText("暂无");
                mTerminus.setText("暂无");
            }
            //公交车票价
            if (busLineItem.getBasicPrice() <= 0) {
                mFares.setText("暂无");
            } else {
                mFares.setText(String.valueOf(busLineItem.getBasicPrice()) + " 元");
            }
            //获取站点信息
            List<BusStationItem> busStationItems = busLineItem.getBusStations();
            //建立集合来存储站点信息
            datas = new ArrayList<>();

            // Stations are added in the order the search result lists them, which is the order the
            // adapter displays.
            for (int j = 0; j < busStationItems.size(); j++) {

                StationType stationType = new StationType();
                BusStationItem rectangleBusStationItem = busStationItems.get(j);
                //获取该站点名称
                String busStationName = rectangleBusStationItem.getBusStationName();
                //获取乘坐车的站点
                String busStation = mCacheHelper.getCacheString("BUSSTATION");
                //判断是否为用户选择的站点 type=0普通  type=1乘坐站点
                String station = busStation.split("\\(")[0];
                // split keeps the text before the first "(", so a cached "Central Park(North)"
                // matches a station named "Central Park". A value with no "(" is compared whole,
                // and every station with that same name gets type "1".
                if (station.equals(busStationName)) {
                    stationType.type = "1";
                } else {
                    stationType.type = "0";
                }
                stationType.station = busStationName;
                datas.add(stationType);

            }
            //绑定适配器显示站点名称
            routeLineAdapter = new RouteLineAdapter(datas);
            // The adapter is replaced on each callback rather than updated, and it receives the
            // freshly built datas list.
            mRoutelines.setAdapter(routeLineAdapter);
        }
    }
}
