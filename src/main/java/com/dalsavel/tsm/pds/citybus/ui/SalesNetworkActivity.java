/*
 * Shows a fixed list of card service and top-up outlets and, when one is tapped, geocodes its
 * address and opens the map screen for it. initData builds 33 SalesInfo entries with zero
 * coordinates and hands the list to a SalesAdapter in a RecyclerView with vertical dividers. A tap
 * starts an asynchronous GeocodeSearch on the tapped entry's location text. The result arrives in
 * onGeocodeSearched on this activity, which copies the first match's coordinates and formatted
 * address into a new SalesInfo and passes it to LocationActivity under the extra key "salesInfo".
 * Lookup failures and empty results end in a toast instead.
 */
package com.dalsavel.tsm.pds.citybus.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.dalsavel.tsm.pds.citybus.R;
import com.dalsavel.tsm.pds.citybus.adapter.SalesAdapter;
import com.dalsavel.tsm.pds.citybus.adapter.SalesInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own geocode listener, so every search started from the list reports back to the
 * callbacks in this class.
 */
public  class SalesNetworkActivity extends CldBaseActivity implements GeocodeSearch.OnGeocodeSearchListener {

    private MapView mMapView;
    private AMap mMap;
    private GeocodeSearch geocoderSearch;

    private double longitude;
    private double latitude;
    private RecyclerView mSales;
    private static final double EARTH_RADIUS = 6378137.0;
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initUi, which looks up its views with findViewById and
        // would get null otherwise.
        setContentView(R.layout.activity_sales_network);
        initUi();

    }

    private void initUi() {

        ImageView imbtn_back = (ImageView) findViewById(R.id.imbtn_back);
        TextView title = (TextView) findViewById(R.id.title);
        ImageView iv_switch = (ImageView) findViewById(R.id.iv_switch);
        // The switch icon is hidden on this screen; only the back button and the title are active.
        iv_switch.setVisibility(View.GONE);
        imbtn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        title.setText("营业网点");
        // initData is only reached through initUi, after the header views are wired.
        initData();

    }


    private void initData() {

        // Every entry is created with 0, 0 coordinates and an empty last argument. These
        // coordinates are never read here, because a tap geocodes the entry's location text
        // instead.
        final SalesInfo salesInfo1 = new SalesInfo(0, 0, "公交IC卡服务大厅", "中兴路南段5号院","");
        final SalesInfo salesInfo2 = new SalesInfo(0, 0, "梅园路公交枢纽站", "梅园路公交枢纽站","");
        final SalesInfo salesInfo3 = new SalesInfo(0, 0, "新城区审批大厅", "审批大厅1楼","");
        final SalesInfo salesInfo4 = new SalesInfo(0, 0, "矿中邮政所", "矿工路北54号邮政局楼下","");
        final SalesInfo salesInfo5 = new SalesInfo(0, 0, "先锋路邮政所", "矿工路东段总机场俱乐部对面","");
        final SalesInfo salesInfo6 = new SalesInfo(0, 0, "卫东邮政所", "建设路东段市话三分局楼下","");
        final SalesInfo salesInfo7 = new SalesInfo(0, 0, "火车站邮政所", "中兴路南段23号院","");
        final SalesInfo salesInfo8 = new SalesInfo(0, 0, "光明路邮政所", "光明路南段市话四分局楼下","");
        final SalesInfo salesInfo9 = new SalesInfo(0, 0, "姚孟邮政所", "姚孟电厂俱乐部对面","");
        final SalesInfo salesInfo10 = new SalesInfo(0, 0, "贸易广场邮政所", "建设路东段贸易广场","");
        final SalesInfo salesInfo11 = new SalesInfo(0, 0, "西市场邮政所", "新华区西市场附近","");
        final SalesInfo salesInfo12 = new SalesInfo(0, 0, "八矿邮政所", "八矿俱乐部东侧","");
        final SalesInfo salesInfo13 = new SalesInfo(0, 0, "东工人镇邮政所", "东工人镇河南煤炭卫生学校对面","");
        final SalesInfo salesInfo14 = new SalesInfo(0, 0, "新华中路邮政所", "新华路中段雷锋小学对面","");
        final SalesInfo salesInfo15 = new SalesInfo(0, 0, "北渡邮政所", "北渡村委会东侧","");
        final SalesInfo salesInfo16 = new SalesInfo(0, 0, "劳动路邮政所", "新华区劳动路41附10号","");
        final SalesInfo salesInfo17 = new SalesInfo(0, 0, "寺沟邮政所", "矿务局一矿俱乐部南侧","");
        final SalesInfo salesInfo18 = new SalesInfo(0, 0, "锦绣花园邮政所", "南环路西电收尘器厂对面","");
        final SalesInfo salesInfo19 = new SalesInfo(0, 0, "建西邮政所", "光明路北段九头崖对面","");
        final SalesInfo salesInfo20 = new SalesInfo(0, 0, "新新街邮政所", "新新街西段工行西侧","");
        final SalesInfo salesInfo21 = new SalesInfo(0, 0, "城建学院邮政合作站点", "城建学院生活区移动充值","");
        final SalesInfo salesInfo22 = new SalesInfo(0, 0, "新城区邮政所", "新华区公正路","");
        final SalesInfo salesInfo23 = new SalesInfo(0, 0, "薛庄邮政所", "平顶山市薛庄镇政府西","");
        final SalesInfo salesInfo24 = new SalesInfo(0, 0, "曹镇邮政所", "曹镇乡中心卫生院南","");
        final SalesInfo salesInfo25 = new SalesInfo(0, 0, "八矿邮政合作站点", "河南省平顶山市卫东区","");
        final SalesInfo salesInfo26 = new SalesInfo(0, 0, "平顶山学院代理充值点", "平顶山学院生活区","");
        final SalesInfo salesInfo27 = new SalesInfo(0, 0, "四矿代理充值点", "7路公交车终点站","");
        final SalesInfo salesInfo28 = new SalesInfo(0, 0, "万家代理充值点", "中兴路万家站牌对面","");
        final SalesInfo salesInfo29 = new SalesInfo(0, 0, "六矿代理充值点", "平顶山市四中附近","");
        final SalesInfo salesInfo30 = new SalesInfo(0, 0, "十一矿代理充值点", "十一矿俱乐部站牌路北","");
        final SalesInfo salesInfo31 = new SalesInfo(0, 0, "洛阳银行营业部", "建设路与体育路交叉口","");
        final SalesInfo salesInfo32 = new SalesInfo(0, 0, "洛阳银行园林路支行", "园林路与长青路交叉口西北角","");
        final SalesInfo salesInfo33 = new SalesInfo(0, 0, "洛阳银行开源路支行", "开源路与湛南路交叉口南200米路西","");

        // Kept final so the click listener below can read it. The click position indexes straight
        // into this list, so its order must stay the one given to the adapter.
        final List<SalesInfo> datas = new ArrayList<>();
        datas.add(salesInfo1);
        datas.add(salesInfo2);
        datas.add(salesInfo3);
        datas.add(salesInfo4);
        datas.add(salesInfo5);
        datas.add(salesInfo6);
        datas.add(salesInfo7);
        datas.add(salesInfo8);
        datas.add(salesInfo9);
        datas.add(salesInfo10);
        datas.add(salesInfo11);
        datas.add(salesInfo12);
        datas.add(salesInfo13);
        datas.add(salesInfo14);
        datas.add(salesInfo15);
        datas.add(salesInfo16);
        datas.add(salesInfo17);
        datas.add(salesInfo18);
        datas.add(salesInfo19);
        datas.add(salesInfo20);
        datas.add(salesInfo21);
        datas.add(salesInfo22);
        datas.add(salesInfo23);
        datas.add(salesInfo24);
        datas.add(salesInfo25);
        datas.add(salesInfo26);
        datas.add(salesInfo27);
        datas.add(salesInfo28);
        datas.add(salesInfo29);
        datas.add(salesInfo30);
        datas.add(salesInfo31);
        datas.add(salesInfo32);
        datas.add(salesInfo33);


        mSales = (RecyclerView) findViewById(R.id.rv_sales);
        // Without a layout manager the RecyclerView lays out no rows; LinearLayoutManager defaults
        // to a vertical list.
        mSales.setLayoutManager(new LinearLayoutManager(this));
        mSales.addItemDecoration(new DividerItemDecoration(this,DividerItemDecoration.VERTICAL));
        SalesAdapter salesAdapter = new SalesAdapter(datas);

        mSales.setAdapter(salesAdapter);


        salesAdapter.setOnItemClickListener(new SalesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {


                // A fresh GeocodeSearch is built on every tap and replaces the previous one in the
                // field. Each one still reports to this activity, so each successful query opens
                // its own LocationActivity.
                geocoderSearch = new GeocodeSearch(SalesNetworkActivity.this);
                geocoderSearch.setOnGeocodeSearchListener(SalesNetworkActivity.this);
                // The query text is the tapped entry's location field, and "0375" is passed as the
                // city argument of the query.
                GeocodeQuery query = new GeocodeQuery(datas.get(position).location, "0375");
                // Returns at once; the answer comes back later through onGeocodeSearched.
                geocoderSearch.getFromLocationNameAsyn(query);


            }
        });


    }


    /**
     * 逆地址编码
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {

    }

    /**
     * 地址的结果
     */
    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
        
        // Only result code 1000 goes on to read the result; any other code shows the network
        // failure toast below.
        if (rCode == 1000) {
            // A successful call can still carry no matches, so a null result, a null list or an
            // empty list all fall through to the no-result toast.
            if (geocodeResult != null && geocodeResult.getGeocodeAddressList() != null &&
                    geocodeResult.getGeocodeAddressList().size() > 0) {
                // Only the first match is used; any further candidates are ignored.
                GeocodeAddress address = geocodeResult.getGeocodeAddressList().get(0);

                LatLonPoint latLonPoint = address.getLatLonPoint();
                double longitude = latLonPoint.getLongitude();
                double latitude = latLonPoint.getLatitude();
                String formatAddress = address.getFormatAddress();
                
                // The formatted address goes into the third argument, where the list entries carry
                // the outlet name, and the last two text arguments are empty. LocationActivity
                // receives this new object, not the list entry that was tapped.
                SalesInfo salesInfo = new SalesInfo(longitude,latitude,formatAddress,"","");
                Intent intent = new Intent(this, LocationActivity.class);
                // Stored under the key "salesInfo"; the same key is needed to read it back in
                // LocationActivity.
                intent.putExtra("salesInfo",salesInfo);
                startActivity(intent);

            } else {
                Toast.makeText(this, "没有查询到结果", Toast.LENGTH_SHORT).show();

            }
        } else {
            Toast.makeText(this, "查询失败,请确保网络正常", Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * Does nothing; messages passed here are ignored on this screen.
     */
    @Override
    public void receiveMsgPresenter(Message msg) {

    }

}
