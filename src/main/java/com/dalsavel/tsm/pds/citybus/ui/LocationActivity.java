package com.dalsavel.tsm.pds.citybus.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.dalsavel.tsm.pds.citybus.R;
import com.dalsavel.tsm.pds.citybus.adapter.SalesInfo;

/**
 * Shows a sales outlet (extra "salesInfo") on the map, with a marker at its place.
 */
public class LocationActivity extends CldBaseActivity {
    private MapView mMapView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        SalesInfo salesInfo = getIntent().getParcelableExtra("salesInfo");
        ((TextView) findViewById(R.id.title)).setText("网点位置");
        findViewById(R.id.iv_switch).setVisibility(View.GONE);
        findViewById(R.id.imbtn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_msg)).setText(salesInfo.title);
        mMapView = (MapView) findViewById(R.id.citybus_map);
        mMapView.onCreate(savedInstanceState);
        AMap map = mMapView.getMap();
        LatLng place = new LatLng(salesInfo.latitude, salesInfo.longitude);
        map.addMarker(new MarkerOptions().position(place).title(salesInfo.title));
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(place, 16));
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    public void receiveMsgPresenter(Message msg) {

    }
}
