package com.dalsavel.tsm.pds.citybus.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalsavel.tsm.pds.citybus.R;

import java.util.List;

/**
 * The sales outlets: name and address per row.
 */
public class SalesAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private final List<SalesInfo> mDatas;
    private OnItemClickListener mOnItemClickListener = null;

    public SalesAdapter(List<SalesInfo> datas) {
        mDatas = datas;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(v, (int) v.getTag());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.citybus_item_sales, parent, false);
        view.setOnClickListener(this);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView.findViewById(R.id.tv_title)).setText(mDatas.get(position).title);
        ((TextView) holder.itemView.findViewById(R.id.tv_msg)).setText(mDatas.get(position).location);
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }
}
