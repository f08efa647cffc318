/*
 * Lists route search results, each a station or a bus line, and reports taps to an optional
 * listener. The adapter registers itself as the click listener of every row when the row is
 * created. It writes the row's position into the view tag on each bind, and onClick reads that tag
 * back. The position passed out is therefore the one from the row's latest bind.
 */
package com.dalsavel.tsm.pds.citybus.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsavel.tsm.pds.citybus.R;

import java.util.ArrayList;
import java.util.List;

public class RouteRecordAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    /**
     * 设置两种item的类型
     */
    public static enum ITEM_TYPE {
        ITEM1,
        ITEM2
    }

    /**
     * Null until setOnItemClickListener is called; clicks before then are ignored.
     */
    private OnItemClickListener mOnItemClickListener = null;

    private List<RouteType> data = new ArrayList<>();

    public RouteRecordAdapter(List<RouteType> data) {
        this.data = data;
    }

    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            //注意这里使用getTag方法获取数据
            mOnItemClickListener.onItemClick(v, (int) v.getTag());
        }
    }

    //define interface
    public static interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_route_record, parent, false);
        RouteViewHolder routeViewHolder = new RouteViewHolder(view);
        view.setOnClickListener(this);    //给item添加点击监听
        return routeViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ((RouteViewHolder) holder).stationPoint.setText(data.get(position).title);
        // Refreshed on every bind because rows are recycled across positions; onClick casts this
        // value back to int.
        holder.itemView.setTag(position);

        // Type "1" shows the station icon and "2" the bus line icon. Any other value leaves
        // whatever image the recycled view already had, and a null type throws.
        if (data.get(position).type.equals("1")) {
            ((RouteViewHolder) holder).ivRouteType.setImageResource(R.mipmap.stationpoint);
        } else if (data.get(position).type.equals("2")) {
            ((RouteViewHolder) holder).ivRouteType.setImageResource(R.mipmap.busline);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Caches the type icon and title views of one row.
     */
    public static class RouteViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivRouteType;
        public TextView stationPoint;

        public RouteViewHolder(View itemView) {
            super(itemView);
            ivRouteType = (ImageView) itemView.findViewById(R.id.iv_routetype);
            stationPoint = (TextView) itemView.findViewById(R.id.tv_stationpoint);
        }
    }
}
