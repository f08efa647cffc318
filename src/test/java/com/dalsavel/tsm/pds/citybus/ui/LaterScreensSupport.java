package com.dalsavel.tsm.pds.citybus.ui;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.dalsavel.tsm.pds.citybus.R;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

/** What the tests of the screens the start does not reach share, beside UiTestSupport. */
abstract class LaterScreensSupport extends UiTestSupport {

    @Before
    public void logIn() {
        cache.cacheString("mResp_PhoneNumber", PHONE);
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The title of the latest toast dialog (DialogUtils.ShowToastDialog), or null. */
    static String toastDialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView title = dialog == null ? null : (TextView) dialog.findViewById(R.id.toast_tv);
        return title == null ? null : title.getText().toString();
    }
}
