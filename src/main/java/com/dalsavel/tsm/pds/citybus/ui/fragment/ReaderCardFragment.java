/*
 * Shows a card-reader picture that slides sideways in an endless loop as a visual prompt. The
 * animation starts as soon as the view is created, and the picture is registered for clicks.
 */
package com.dalsavel.tsm.pds.citybus.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.dalsavel.tsm.pds.citybus.R;

/**
 * 文件描述：无卡查询的fragment
 */
public class ReaderCardFragment extends Fragment implements View.OnClickListener {
    private View view = null;
    private ImageView mImg_CardReader;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.reader_query, container, false);
        initView();
        return view;
    }

    private void initView() {
        mImg_CardReader = (ImageView) view.findViewById(R.id.img_cardreader);
        mImg_CardReader.setOnClickListener(this);

        // X offset runs from 53 to 110 pixels with Y fixed; the cycle interpolator swings it back
        // and forth over each 2200 ms pass, repeated forever, and fillAfter keeps the last frame
        // applied.
        TranslateAnimation ta = new TranslateAnimation(53, 110, 0, 0);
        ta.setDuration(2200);
        ta.setRepeatCount(Animation.INFINITE);

        ta.setInterpolator(getActivity(), android.R.anim.cycle_interpolator);
        ta.setFillAfter(true);
        mImg_CardReader.startAnimation(ta);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_cardreader:

                break;
        }
    }
}
