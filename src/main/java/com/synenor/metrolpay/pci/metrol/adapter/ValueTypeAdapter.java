/*
 * Fills a grid with recharge denomination cells, one per map in the data list, showing and tagging
 * each cell with its "priceName" value and sizing it so three fit in a row.
 */
package com.synenor.metrolpay.pci.metrol.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.synenor.metrolpay.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 类说明： 自定义SimpleAdapter 显示充值面值
 *
 */
public class ValueTypeAdapter extends SimpleAdapter {

    Context context = null;

    /**
     * The same list given to SimpleAdapter, cast so getView can read "priceName"; the caller must
     * pass an ArrayList or the constructor throws ClassCastException.
     */
    private ArrayList<Map<String, String>> codes;

    public ValueTypeAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);

        this.context = context;
        codes = (ArrayList<Map<String, String>>) data;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(final int posotion, View convertView, ViewGroup parent) {
        System.out.println(parent.getChildCount());
        // A fresh view is inflated for every position and convertView is not reused.
        convertView = LayoutInflater.from(context).inflate(
                R.layout.activity_value_type, null);

        TextView tv = (TextView) convertView.findViewById(R.id.tv_priceName);
        tv.setTextColor(Color.parseColor("#212121"));
        // Non-clickable so the enclosing list view handles item clicks itself.
        convertView.setClickable(false);

        convertView.setTag(codes.get(posotion).get(
                "priceName"));

        tv.setText(codes.get(posotion).get(
                "priceName"));

        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().widthPixels;

        // 每行三个格子，高度为宽度的 3/5
        width = (width - 180) / 3;
        height = width * 3 / 5;
        convertView.setLayoutParams(new AbsListView.LayoutParams(width, height));

        return convertView;
    }
}
