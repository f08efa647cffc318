package com.dalsavel.tsm.pds.citybus.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsavel.tsm.pds.citybus.R;

/**
 * 卡服务宫格：办卡申请、开发中、卡片挂失、卡片补办（顺序即 ApplyCardActivity 中的位置）
 */
public class MyGridAdapter extends BaseAdapter {
    private static final String[] TEXTS = {"办卡申请", "敬请期待", "卡片挂失", "卡片补办"};
    private static final int[] ICONS = {R.mipmap.apply, R.mipmap.more, R.mipmap.query, R.mipmap.recharge};
    private final Context mContext;

    public MyGridAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return TEXTS.length;
    }

    @Override
    public Object getItem(int position) {
        return TEXTS[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.citybus_grid_item, parent, false);
        }
        ((ImageView) convertView.findViewById(R.id.image)).setImageResource(ICONS[position]);
        ((TextView) convertView.findViewById(R.id.text)).setText(TEXTS[position]);
        return convertView;
    }
}
