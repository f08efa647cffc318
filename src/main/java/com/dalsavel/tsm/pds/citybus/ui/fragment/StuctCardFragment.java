/*
 * Shows a looping frame animation above a sliding hand picture as a prompt. onCreateView inflates
 * the layout first, then initSignal starts the frame animation and initView starts the hand's
 * endless slide. Both read the stored view, so they must run after inflation. The hand and the
 * text are registered for clicks.
 */
package com.dalsavel.tsm.pds.citybus.ui.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsavel.tsm.pds.citybus.R;
import com.dalsavel.tsm.pds.citybus.utils.ZLog;

/**
 * 文件描述：无卡查询的fragment
 */
public class StuctCardFragment extends Fragment implements View.OnClickListener {
    private View view = null;
    private ImageView mImg_Hand;
    private TextView mTv_Please;
    private AnimationDrawable mAniDrawable;
    private ImageView mImg_Above1;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.stuck_query, container, false);
        ZLog.d("-- oncreateview --");

        initSignal();
        initView();

        return view;
    }

    private void initView() {
        mImg_Hand = (ImageView) view.findViewById(R.id.img_hand);
        mTv_Please = (TextView) view.findViewById(R.id.tv_textview);
        mTv_Please.setOnClickListener(this);
        mImg_Hand.setOnClickListener(this);

        // The hand moves from 150 to 20 pixels on X, oscillating through the cycle interpolator
        // over 3000 ms and repeating without end.
        TranslateAnimation ta = new TranslateAnimation(150, 20, 0, 0);
        ta.setDuration(3000);
        ta.setRepeatCount(Animation.INFINITE);

        ta.setInterpolator(getActivity(),android.R.anim.cycle_interpolator);
        ta.setFillAfter(true);
        mImg_Hand.startAnimation(ta);
    }

    private void initSignal() {
        mImg_Above1 = (ImageView) view.findViewById(R.id.img_above1);
        mImg_Above1.setImageResource(R.drawable.animation);
        // getDrawable is cast to AnimationDrawable, so the animation resource must be a frame
        // animation or this throws ClassCastException; start is called directly after.
        mAniDrawable = (AnimationDrawable) mImg_Above1.getDrawable();
        mAniDrawable.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
        }
    }
}
