/*
 * Binds a list of card service records to a RecyclerView. Each entry gets one item_record row, and
 * the adapter fills that row's card type, time and status text through MyCardRecordViewHolder.
 */
package com.dalsavel.tsm.pds.citybus.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.dalsavel.tsm.pds.citybus.R;
import com.dalsavel.tsm.pds.citybus.struct.ServiceRecordlistBean;

import java.util.List;

public class MyCardRecordAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference, not copied. Changes to the caller's list appear only after the caller
     * notifies the adapter.
     */
    private List<ServiceRecordlistBean> datas;
    private Context mContext;

    public MyCardRecordAdapter(Context context, List<ServiceRecordlistBean> data) {
        this.mContext = context;
        this.datas = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyCardRecordViewHolder holder = new MyCardRecordViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_record, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only a card type equal to "A卡" sets the type label, to "普通卡"; other types leave that
        // text view untouched. A null cardType throws here. The record's status is shown in the
        // account view.
        if (datas.get(position).cardType.equals("A卡")) {
            ((MyCardRecordViewHolder) holder).cardType.setText("普通卡");
        }
        ((MyCardRecordViewHolder) holder).cardTime.setText(datas.get(position).time);

        ((MyCardRecordViewHolder) holder).account.setText(datas.get(position).status);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }
}
