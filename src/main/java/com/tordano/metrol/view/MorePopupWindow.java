package com.tordano.metrol.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.synenor.metrolpay.R;

/**
 * “更多”弹出菜单：暂停服务（stop_serve）、银行卡（bank_card），点击交给 listener
 */
public class MorePopupWindow extends PopupWindow {

    public MorePopupWindow(Activity activity, View.OnClickListener listener) {
        super(activity.getLayoutInflater().inflate(R.layout.more_popup_window, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        getContentView().findViewById(R.id.stop_serve).setOnClickListener(listener);
        getContentView().findViewById(R.id.bank_card).setOnClickListener(listener);
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
    }
}
