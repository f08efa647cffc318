/*
 * Caches the three text views of one record row. They are looked up by id once, so
 * MyCardRecordAdapter can fill them on every bind without searching the view tree.
 */
package com.dalsavel.tsm.pds.citybus.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalsavel.tsm.pds.citybus.R;

public class MyCardRecordViewHolder extends RecyclerView.ViewHolder {

    TextView cardType;
    TextView cardTime;
    TextView account;

    public MyCardRecordViewHolder(View itemView) {
        super(itemView);
        cardType = (TextView) itemView.findViewById(R.id.tv_cardType);
        cardTime = (TextView) itemView.findViewById(R.id.tv_cardTime);
        account = (TextView) itemView.findViewById(R.id.tv_account);
    }
}
