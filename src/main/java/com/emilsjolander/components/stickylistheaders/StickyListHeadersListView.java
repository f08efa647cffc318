package com.emilsjolander.components.stickylistheaders;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

/**
 * 分组标题吸顶的列表（se.emilsjolander.stickylistheaders），加上两个监听：滑到底停下时加载更多（OnLoadingMoreListener），
 * 在顶部下拉后松手时刷新（OnPullRefreshListener）
 */
public class StickyListHeadersListView extends se.emilsjolander.stickylistheaders.StickyListHeadersListView {
    private static final int PULL_DISTANCE_DP = 80;

    private OnLoadingMoreListener loadingMoreListener;
    private OnPullRefreshListener pullRefreshListener;
    private float downY;

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && loadingMoreListener != null && view.getCount() > 0
                        && view.getLastVisiblePosition() == view.getCount() - 1) {
                    loadingMoreListener.onLoadingMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        getWrappedList().setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    downY = event.getY();
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP && pullRefreshListener != null
                        && getWrappedList().getFirstVisiblePosition() == 0
                        && event.getY() - downY > PULL_DISTANCE_DP * getResources().getDisplayMetrics().density) {
                    pullRefreshListener.onPullRefresh();
                }
                return false;
            }
        });
    }

    public void setLoadingMoreListener(OnLoadingMoreListener listener) {
        loadingMoreListener = listener;
    }

    public void setPullRefreshMoreLinstener(OnPullRefreshListener listener) {
        pullRefreshListener = listener;
    }

    /** 加载更多 */
    public interface OnLoadingMoreListener {
        void onLoadingMore();
    }

    /** 下拉刷新 */
    public interface OnPullRefreshListener {
        void onPullRefresh();
    }
}
