package com.dalsavel.tsm.pds.citybus.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.dalsavel.tsm.pds.citybus.utils.SharedCache;

/**
 * Base of the main screen's tabs. The pager tells each tab through setUserVisibleHint when it is
 * shown or hidden; the first showing waits until the tab's views exist.
 */
public abstract class BaseFragment extends Fragment {

    protected SharedCache mCacheHelper;
    private boolean isFirstVisible = true;
    private boolean isFirstInvisible = true;
    private boolean isPrepared;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mCacheHelper = SharedCache.getInstance(context.getApplicationContext());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initPrepare();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (isFirstVisible) {
                isFirstVisible = false;
                initPrepare();
            } else {
                onUserVisible();
            }
        } else {
            if (isFirstInvisible) {
                isFirstInvisible = false;
                onFirstUserInvisible();
            } else {
                onUserInvisible();
            }
        }
    }

    /**
     * Called twice: once when the views exist and once on the first showing; the second call
     * runs onFirstUserVisible.
     */
    private synchronized void initPrepare() {
        if (isPrepared) {
            onFirstUserVisible();
        } else {
            isPrepared = true;
        }
    }

    public abstract void onFirstUserVisible();

    public abstract void onFirstUserInvisible();

    public abstract void onUserVisible();

    public abstract void onUserInvisible();
}
