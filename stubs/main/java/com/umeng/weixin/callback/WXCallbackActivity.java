/*
 * Stand-in of the Umeng share SDK's WeChat callback screen (served by no registry): WeChat hands
 * its answer to this activity, which has nothing to pass on here and closes.
 */
package com.umeng.weixin.callback;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
