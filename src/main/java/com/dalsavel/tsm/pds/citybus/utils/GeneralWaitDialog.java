package com.dalsavel.tsm.pds.citybus.utils;

import android.app.Dialog;
import android.content.Context;

import com.dalsavel.tsm.pds.citybus.R;

/**
 * A waiting dialog (the login and register screens hold a field of this type).
 */
public class GeneralWaitDialog extends Dialog {
    public GeneralWaitDialog(Context context) {
        super(context, R.style.custom_progress);
    }
}
