package com.dalsavel.tsm.pds.citybus.convenientbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalsavel.tsm.pds.citybus.convenientbanner.holder.BannerHolderView;
import com.dalsavel.tsm.pds.citybus.convenientbanner.holder.CBViewHolderCreator;
import com.dalsavel.tsm.pds.citybus.convenientbanner.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner of image pages with a page indicator, turning to the next page on a timer.
 */
public class ConvenientBanner extends FrameLayout {

    public enum PageIndicatorAlign {
        ALIGN_PARENT_LEFT, ALIGN_PARENT_RIGHT, CENTER_HORIZONTAL
    }

    private final ViewPager mViewPager;
    private final LinearLayout mIndicator;
    private final List<ImageView> mDots = new ArrayList<>();
    private List<String> mDatas = new ArrayList<>();
    private CBViewHolderCreator<BannerHolderView> mCreator;
    private OnItemClickListener mOnItemClickListener;
    private int[] mIndicatorIds;
    private long mTurningTime;
    private boolean mTurning;

    private final Runnable mTurner = new Runnable() {
        @Override
        public void run() {
            if (mTurning && mDatas.size() > 1) {
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mDatas.size());
                postDelayed(this, mTurningTime);
            }
        }
    };

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicator = new LinearLayout(context);
        mIndicator.setGravity(Gravity.CENTER_HORIZONTAL);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        lp.bottomMargin = (int) (6 * getResources().getDisplayMetrics().density);
        addView(mIndicator, lp);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator();
            }
        });
    }

    public ConvenientBanner setPages(CBViewHolderCreator<BannerHolderView> creator, List<String> datas) {
        mCreator = creator;
        mDatas = datas;
        mViewPager.setAdapter(new BannerAdapter());
        if (mIndicatorIds != null) {
            setPageIndicator(mIndicatorIds);
        }
        return this;
    }

    /** ids[0] marks the other pages, ids[1] the page shown. */
    public ConvenientBanner setPageIndicator(int[] ids) {
        mIndicatorIds = ids;
        mIndicator.removeAllViews();
        mDots.clear();
        for (int i = 0; i < mDatas.size(); i++) {
            ImageView dot = new ImageView(getContext());
            dot.setPadding(5, 0, 5, 0);
            mIndicator.addView(dot);
            mDots.add(dot);
        }
        updateIndicator();
        return this;
    }

    public ConvenientBanner setPageIndicatorAlign(PageIndicatorAlign align) {
        mIndicator.setGravity(align == PageIndicatorAlign.ALIGN_PARENT_LEFT ? Gravity.LEFT
                : align == PageIndicatorAlign.ALIGN_PARENT_RIGHT ? Gravity.RIGHT : Gravity.CENTER_HORIZONTAL);
        return this;
    }

    public ConvenientBanner setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
        return this;
    }

    public ConvenientBanner startTurning(long turningTime) {
        stopTurning();
        mTurning = true;
        mTurningTime = turningTime;
        postDelayed(mTurner, turningTime);
        return this;
    }

    public void stopTurning() {
        mTurning = false;
        removeCallbacks(mTurner);
    }

    private void updateIndicator() {
        for (int i = 0; i < mDots.size(); i++) {
            mDots.get(i).setImageResource(mIndicatorIds[i == mViewPager.getCurrentItem() ? 1 : 0]);
        }
    }

    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            BannerHolderView holder = mCreator.createHolder();
            View view = holder.createView();
            holder.updateUI(mDatas.get(position));
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(position);
                    }
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
