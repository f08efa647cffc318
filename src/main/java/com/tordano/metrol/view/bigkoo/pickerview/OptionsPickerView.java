package com.tordano.metrol.view.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.tordano.metrol.view.bigkoo.pickerview.listener.CustomListener;

import java.util.List;

/**
 * 单列选项选择器：在自定义布局（setLayoutRes）下方放一个滚轮，以对话框显示；returnData 把选中项交给
 * OnOptionsSelectListener
 */
public class OptionsPickerView {
    private final Dialog dialog;
    private final View contentView;
    private final NumberPicker picker;
    private final OnOptionsSelectListener listener;

    private OptionsPickerView(Builder builder) {
        listener = builder.listener;
        dialog = new Dialog(builder.context);
        contentView = LayoutInflater.from(builder.context).inflate(builder.layoutRes, null);
        picker = new NumberPicker(builder.context);
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        ((ViewGroup) contentView).addView(picker);
        if (builder.customListener != null) {
            builder.customListener.customLayout(contentView);
        }
        dialog.setContentView(contentView);
    }

    public void setPicker(List<String> options) {
        if (options.isEmpty()) {
            return;
        }
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(options.size() - 1);
        picker.setDisplayedValues(options.toArray(new String[0]));
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void returnData() {
        listener.onOptionsSelect(picker.getValue(), 0, 0, contentView);
    }

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private int layoutRes;
        private CustomListener customListener;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setLayoutRes(int layoutRes, CustomListener customListener) {
            this.layoutRes = layoutRes;
            this.customListener = customListener;
            return this;
        }

        /** 以对话框显示（本实现总是对话框） */
        public Builder isDialog(boolean dialog) {
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }
}
