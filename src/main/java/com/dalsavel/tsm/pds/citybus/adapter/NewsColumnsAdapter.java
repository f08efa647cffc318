package com.dalsavel.tsm.pds.citybus.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalsavel.tsm.pds.citybus.R;
import com.dalsavel.tsm.pds.citybus.ServerSetting;
import com.dalsavel.tsm.pds.citybus.struct.ListNewsBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The home tab's news list: one row per article (picture, title, date); later pages are appended.
 */
public class NewsColumnsAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private final List<ListNewsBean> mDatas = new ArrayList<>();
    private final Context mContext;
    private OnItemClickListener mOnItemClickListener = null;

    public NewsColumnsAdapter(List<ListNewsBean> datas, Context context) {
        mDatas.addAll(datas);
        mContext = context;
    }

    public void addItem(List<ListNewsBean> datas) {
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    public ListNewsBean getItem(int position) {
        return mDatas.get(position);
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
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.citybus_item_news_column, parent, false);
        view.setOnClickListener(this);
        return new NewsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ListNewsBean bean = mDatas.get(position);
        NewsViewHolder newsHolder = (NewsViewHolder) holder;
        newsHolder.title.setText(bean.title);
        newsHolder.date.setText(bean.issueDate);
        if (!TextUtils.isEmpty(bean.titlePicture)) {
            Glide.with(mContext).load(ServerSetting.apply(bean.titlePicture)).into(newsHolder.picture);
        }
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    static class NewsViewHolder extends RecyclerView.ViewHolder {
        final ImageView picture;
        final TextView title;
        final TextView date;

        NewsViewHolder(View itemView) {
            super(itemView);
            picture = (ImageView) itemView.findViewById(R.id.iv_newspic);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            date = (TextView) itemView.findViewById(R.id.tv_date);
        }
    }
}
