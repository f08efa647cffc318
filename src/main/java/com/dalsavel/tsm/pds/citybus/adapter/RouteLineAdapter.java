/*
 * Shows a bus route's stations as a vertical list, one item_route_line row per StationType. A
 * connecting line is drawn under every station except the last.
 */
package com.dalsavel.tsm.pds.citybus.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalsavel.tsm.pds.citybus.R;
import com.dalsavel.tsm.pds.citybus.struct.StationType;

import java.util.List;

public class RouteLineAdapter extends RecyclerView.Adapter {

    private List<StationType> datas;

    public RouteLineAdapter(List<StationType> data) {
        this.datas = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_route_line, parent, false);
        MyRouteViewholder myRouteViewholder = new MyRouteViewholder(view);
        return myRouteViewholder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Station type "1" is drawn red and every other type gray. Calling equals on the literal
        // means a null type falls to gray instead of throwing.
        if ("1".equals(datas.get(position).type)) {
            ((MyRouteViewholder) holder).station.setTextColor(Color.RED);
            ((MyRouteViewholder) holder).station.setText(datas.get(position).station);
        } else {
            ((MyRouteViewholder) holder).station.setTextColor(Color.parseColor("#666666"));
            ((MyRouteViewholder) holder).station.setText(datas.get(position).station);
        }

        // The last row hides its connector. With five stations, for example, position 4 gets
        // INVISIBLE, which keeps the row's spacing but draws no line past the end. Other rows set
        // VISIBLE again because a recycled holder may still carry the hidden state.
        if (position == datas.size() - 1) {
            ((MyRouteViewholder) holder).viewline.setVisibility(View.INVISIBLE);
        } else {
            ((MyRouteViewholder) holder).viewline.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Holds the station label and the vertical connector view of one row.
     */
    public class MyRouteViewholder extends RecyclerView.ViewHolder {

        public TextView station;
        public View viewline;

        public MyRouteViewholder(View itemView) {
            super(itemView);
            station = (TextView) itemView.findViewById(R.id.tv_station);
            viewline = itemView.findViewById(R.id.route_line_vertical);
        }
    }
}
