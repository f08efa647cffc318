package com.dalsavel.tsm.pds.citybus.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.dalsavel.tsm.pds.citybus.R;

/**
 * 选择图片来源的弹窗：拍照、从相册选择、取消
 */
public class CustomPopupWindow extends PopupWindow implements View.OnClickListener {

    public interface OnItemClickListener {
        void setOnItemClick(View v);
    }

    private OnItemClickListener mListener;

    public CustomPopupWindow(Activity activity) {
        super(LayoutInflater.from(activity).inflate(R.layout.citybus_photo_popup, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        View view = getContentView();
        view.findViewById(R.id.id_btn_take_photo).setOnClickListener(this);
        view.findViewById(R.id.id_btn_select).setOnClickListener(this);
        view.findViewById(R.id.id_btn_cancelo).setOnClickListener(this);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            mListener.setOnItemClick(v);
        }
    }
}
