package com.dalsavel.tsm.pds.citybus.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dalsavel.tsm.pds.citybus.R;
import com.dalsavel.tsm.pds.citybus.ServerSetting;

import java.util.ArrayList;

/**
 * The discover tab's advert list: one picture per row.
 */
public class LifeNewsAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private final ArrayList<String> mPictures;
    private final Context mContext;
    private OnItemClickListener mOnItemClickListener = null;

    public LifeNewsAdapter(ArrayList<String> pictures, Context context) {
        mPictures = pictures;
        mContext = context;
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
            mOnItemClickListener.onItemClick(v, ((RecyclerView) v.getParent()).getChildAdapterPosition(v));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.citybus_item_life_adver, parent, false);
        view.setOnClickListener(this);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Glide.with(mContext).load(ServerSetting.apply(mPictures.get(position))).into((ImageView) holder.itemView);
    }

    @Override
    public int getItemCount() {
        return mPictures.size();
    }
}
