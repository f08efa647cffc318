package com.dalsavel.tsm.pds.citybus.convenientbanner.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dalsavel.tsm.pds.citybus.R;
import com.dalsavel.tsm.pds.citybus.ServerSetting;

/**
 * One banner page: an image loaded from its URL.
 */
public class BannerHolderView {
    private final Context mContext;
    private ImageView mImageView;

    public BannerHolderView(Context context) {
        mContext = context;
    }

    public View createView() {
        mImageView = new ImageView(mContext);
        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return mImageView;
    }

    public void updateUI(String url) {
        Glide.with(mContext).load(ServerSetting.apply(url))
                .apply(RequestOptions.placeholderOf(R.drawable.citybus_banner_blank)).into(mImageView);
    }
}
