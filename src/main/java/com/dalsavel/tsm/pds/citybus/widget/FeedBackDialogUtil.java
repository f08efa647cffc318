package com.dalsavel.tsm.pds.citybus.widget;

import android.content.Context;

/**
 * 确认对话框（退款确认）：与 CustomDialog 相同
 */
public class FeedBackDialogUtil {

    public static class Builder extends CustomDialog.Builder {
        public Builder(Context context) {
            super(context);
        }
    }
}
