package com.tordano.metrol.view.bigkoo.pickerview.listener;

import android.view.View;

/**
 * 自定义选择器布局：布局加载后交给调用方设置其中的视图
 */
public interface CustomListener {
    void customLayout(View v);
}
