/*
 * Lets the user type a name and lists matching bus stations and bus lines from the AMap bus search
 * services. Each non-empty edit to the search box replaces the shared data list and starts two
 * asynchronous searches, one for stations and one for lines, with the typed text. Each search
 * callback drops results whose query no longer matches the box, appends its rows to data, records
 * whether it found nothing, and posts a message so mHandler rebuilds the adapter over data.
 * Tapping a line row opens RouteLineActivity; tapping a station row replaces the list with the
 * lines that serve that station.
 */
package com.dalsavel.tsm.pds.citybus.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.busline.BusLineQuery;
import com.amap.api.services.busline.BusLineResult;
import com.amap.api.services.busline.BusLineSearch;
import com.amap.api.services.busline.BusStationItem;
import com.amap.api.services.busline.BusStationQuery;
import com.amap.api.services.busline.BusStationResult;
import com.amap.api.services.busline.BusStationSearch;
import com.dalsavel.tsm.pds.citybus.R;
import com.dalsavel.tsm.pds.citybus.adapter.RouteRecordAdapter;
import com.dalsavel.tsm.pds.citybus.adapter.RouteType;

import java.util.ArrayList;
import java.util.List;

/**
 * 线路查询
 */
public class RouteQueryActivity extends CldBaseActivity implements View.OnClickListener,BusStationSearch.OnBusStationSearchListener,BusLineSearch.OnBusLineSearchListener {
    private EditText mSearchEdit;
    private RecyclerView mRoutes;
    private LinearLayoutManager layoutManager;
    /**
     * Rows shown in the list, and the list both search callbacks append to. It stays null until
     * the first non-empty keystroke. Type "1" rows are stations that carry their bus lines; type
     * "2" rows are lines that carry their line id.
     */
    private List<RouteType> data;
    private TextView mTitle;
    private ImageButton mImbtnBack;
    private ImageView mIvSwitch;
    private TextView mNoRecord;
    private RouteRecordAdapter mRouteRecordAdapter;
    /**
     * Query of the latest line search; it is only written in initSearch.
     */
    private BusLineQuery busLineQuery;

    /** 搜索结果消息处理  */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    //公交站点
                    case 1000:
                        // A new adapter on each message makes the list show whatever both
                        // callbacks have added so far. The click listener reads the field data at
                        // click time.
                        if(data != null){
                            mRouteRecordAdapter = new RouteRecordAdapter(data);
                            mRoutes.setAdapter(mRouteRecordAdapter);
                            mRouteRecordAdapter.setOnItemClickListener(new RouteRecordAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {
                                    // Line rows pass their line id to RouteLineActivity under the
                                    // extra key "station".
                                    if (data.get(position).type.equals("2")){
                                        final String title = data.get(position).busId;
                                        Intent intent = new Intent(RouteQueryActivity.this, RouteLineActivity.class);
                                        intent.putExtra("station", title);
                                        startActivity(intent);
                                    }else if (data.get(position).type.equals("1")){
                                        //点击了公交站点后执行的操作
                                        hintKbTwo();
                                        List<BusLineItem> busLineItems =  data.get(position).busLineItems;
                                        final String title = data.get(position).title;
                                        mCacheHelper.cacheString("BUSSTATION",title);
                                        // The text is cleared before the hint is set because
                                        // clearing fires onTextChanged, which blanks the hint.
                                        // Empty text starts no new search, so data survives for
                                        // the rewrite below.
                                        mSearchEdit.setText("");
                                        mSearchEdit.setHint(title);
                                        // The same list object is cleared and refilled, so the
                                        // adapter already bound to it only needs
                                        // notifyDataSetChanged. For example, a station served by
                                        // three lines becomes three type "2" rows.
                                        data.clear();
                                        for(int i = 0;i<busLineItems.size();i++){
                                            BusLineItem busLineItem = busLineItems.get(i);

                                            String busLineName = busLineItem.getBusLineName();
                                            RouteType routeType = new RouteType();
                                            routeType.busId =  busLineItem.getBusLineId();
                                            routeType.title = busLineName;
                                            routeType.type = "2";
                                            data.add(routeType);
                                        }
                                        mRouteRecordAdapter.notifyDataSetChanged();

                                    }
                                }
                            });
                        }else{
                            // Reached only while data is null. The list is cleared only when both
                            // latest searches reported no results.
                            if(flagSearch1 && flagSearch2){
                                data.clear();
                                mRouteRecordAdapter.notifyDataSetChanged();
                            }
                        }
                        break;
                    // Posted by the line callback; the handling is identical to 1000.
                    case 1001:
                        if(data != null){
                            mRouteRecordAdapter = new RouteRecordAdapter(data);
                            mRoutes.setAdapter(mRouteRecordAdapter);
                            mRouteRecordAdapter.setOnItemClickListener(new RouteRecordAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {
                                    if (data.get(position).type.equals("2")){
                                        final String title = data.get(position).busId;
                                        Intent intent = new Intent(RouteQueryActivity.this, RouteLineActivity.class);
                                        intent.putExtra("station", title);
                                        startActivity(intent);
                                    }else if (data.get(position).type.equals("1")){
                                        //点击了公交站点后执行的操作
                                        hintKbTwo();
                                        List<BusLineItem> busLineItems =  data.get(position).busLineItems;
                                        final String title = data.get(position).title;
                                        mCacheHelper.cacheString("BUSSTATION",title);
                                        mSearchEdit.setText("");
                                        mSearchEdit.setHint(title);
                                        data.clear();
                                        for(int i = 0;i<busLineItems.size();i++){
                                            BusLineItem busLineItem = busLineItems.get(i);

                                            String busLineName = busLineItem.getBusLineName();
                                            RouteType routeType = new RouteType();
                                            routeType.busId =  busLineItem.getBusLineId();
                                            routeType.title = busLineName;
                                            routeType.type = "2";
                                            data.add(routeType);
                                        }
                                        mRouteRecordAdapter.notifyDataSetChanged();
                                    }
                                }
                            });
                        }else{
                            if(flagSearch1 && flagSearch2){
                                data.clear();
                                mRouteRecordAdapter.notifyDataSetChanged();
                            }
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * 隐藏软键盘
     */
    private void hintKbTwo() {
        // Hides the keyboard only when the input method is active and a focused view with a window
        // token exists. HIDE_NOT_ALWAYS keeps it shown if it was opened forcibly.
        InputMethodManager imm = (InputMethodManager) getSystemService(RouteQueryActivity.this.INPUT_METHOD_SERVICE);
        if (imm.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    public void receiveMsgPresenter(Message msg) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initUi looks up its views.
        setContentView(R.layout.activity_route_query);
        initUi();

    }

    /**
     * Starts both searches for the same text with the same fixed city argument. Results arrive
     * later through onBusStationSearched and onBusLineSearched, in either order, and both append
     * to data.
     */
    private void initSearch(String station) {
        BusStationQuery busStationQuery = new BusStationQuery(station, "0375");
        BusStationSearch busStationSearch = new BusStationSearch(this, busStationQuery);
        busStationSearch.setOnBusStationSearchListener(this);
        // The page size is set on the station query before its search is started.
        busStationQuery.setPageSize(20);
        busStationSearch.searchBusStationAsyn();
        // The line search matches by line name, and no page size is set on it.
        busLineQuery = new BusLineQuery(station, BusLineQuery.SearchType.BY_LINE_NAME, "0375");
        BusLineSearch busLineSearch = new  BusLineSearch (this, busLineQuery);
        busLineSearch.setOnBusLineSearchListener(this);
        busLineSearch.searchBusLineAsyn();
    }

    private void initUi() {
        mImbtnBack = (ImageButton) findViewById(R.id.imbtn_back);
        mTitle = (TextView) findViewById(R.id.title);
        mIvSwitch = (ImageView) findViewById(R.id.iv_switch);
        mImbtnBack.setOnClickListener(this);
        mTitle.setText("线路查询");
        mIvSwitch.setVisibility(View.GONE);

        //输入框
        mSearchEdit = (EditText) findViewById(R.id.search_edit);
        /*搜索结果列表*/
        mRoutes = (RecyclerView) findViewById(R.id.rv_route);
        layoutManager = new LinearLayoutManager(this);
        mRoutes.setHasFixedSize(true);
        mRoutes.setLayoutManager(layoutManager);
        mRoutes.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL)); //设置分割线
        //搜索不到记录
        mNoRecord = (TextView) findViewById(R.id.tv_record);

        //监听输入变化
        mSearchEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Every edit, including clearing the box, hides the no-record label and blanks
                    // the hint. An empty box starts no search and leaves the current list in
                    // place.
                    mNoRecord.setVisibility(View.INVISIBLE);
                    mSearchEdit.setHint("");
                    if (s.toString().length() > 0){
                        // A fresh list is made for every non-empty keystroke. Results from an
                        // older search that return late are skipped when their query text no
                        // longer matches the input.
                        data = new ArrayList<>();
                        initSearch(s.toString());
                    }

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
    }

    @Override
    public void onClick(View v) {
        // The back button hides the keyboard before finishing the activity.
        switch (v.getId()) {
            case R.id.imbtn_back:
                hintKbTwo();
                finish();
                break;
            default:
                break;
        }
    }
    /**
     * True when the latest accepted line search returned no lines. Only a search that finds some
     * sets it back to false. flagSearch1 plays the same role for stations, and the no-record label
     * shows only when both are true.
     */
    private boolean flagSearch2 = false;
    private boolean flagSearch1 = false;
    @Override
    public void onBusStationSearched(BusStationResult busStationResult, int i) {
        // The stale check needs both a result and its query. For example, a late result for "1" is
        // dropped once the box reads "12". A null result skips the check and goes to the clearing
        // branch below.
        if (busStationResult != null && busStationResult.getQuery() != null
                && !mSearchEdit.getText().toString().equals(busStationResult.getQuery().getQueryString())){
            return;
        }
        if (busStationResult != null){
            List<BusStationItem> busStations = busStationResult.getBusStations();
            // Each station row keeps its serving lines so that a tap can list them without another
            // search.
            if(busStations.size()>0){
            flagSearch1 = false;
            for(int x = 0;x<busStations.size();x++){
                BusStationItem busStationItem = busStations.get(x);
                List<BusLineItem> busLineItems =  busStationItem.getBusLineItems();
                String busStationName = busStationItem.getBusStationName();
                RouteType routeType = new RouteType();
                routeType.busLineItems = busLineItems;
                routeType.title = busStationName;
                routeType.type = "1";
                data.add(routeType);
            }
            }else{
                flagSearch1 = true;
            }
        }else{
            // A null result empties the whole list, including rows the other search added, and
            // leaves both flags as they were.
            data.clear();
            if(mRouteRecordAdapter != null){
                mRouteRecordAdapter.notifyDataSetChanged();
            }
        }
        // The message is posted in every case that is not stale, so the handler rebuilds the
        // adapter even after clearing.
        mHandler.obtainMessage(1000).sendToTarget();
            // Trace: the station search finds none, so flagSearch1 is true. If the line search
            // then finds three lines, flagSearch2 is false and the label stays hidden. The label
            // shows only when both searches find nothing.
            if(flagSearch1 && flagSearch2){
                mNoRecord.setVisibility(View.VISIBLE);
            }else{
                mNoRecord.setVisibility(View.INVISIBLE);
            }
    }

    @Override
    public void onBusLineSearched(BusLineResult busLineResult, int i) {
        // The same stale check as in the station callback, made against the line query text.
        if (busLineResult != null && busLineResult.getQuery() != null
                && !mSearchEdit.getText().toString().equals(busLineResult.getQuery().getQueryString())){
            return;
        }
        if (busLineResult != null){
            List<BusLineItem> busLines =  busLineResult.getBusLines();
            if(busLines.size()>0){
            flagSearch2 = false;
            // Line rows keep the line id, which a tap hands to RouteLineActivity.
            for(int y = 0;y<busLines.size();y++){
                RouteType routeType = new RouteType();
                BusLineItem busLineItem = busLines.get(y);
                String busLineName = busLineItem.getBusLineName();
                String busLineId = busLineItem.getBusLineId();
                routeType.title = busLineName;
                routeType.busId = busLineId;
                routeType.type = "2";
                data.add(routeType);
            }
            }else{
                flagSearch2 = true;
            }
        }else{
            data.clear();
            if(mRouteRecordAdapter != null) {
                mRouteRecordAdapter.notifyDataSetChanged();
            }
        }
        // The handler treats message 1001 exactly like 1000.
        mHandler.obtainMessage(1001).sendToTarget();
        if(flagSearch1 && flagSearch2){
            mNoRecord.setVisibility(View.VISIBLE);
        }else{
            mNoRecord.setVisibility(View.INVISIBLE);
        }

    }
}
