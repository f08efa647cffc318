/*
 * Takes all of its behaviour, unchanged, from WXCallbackActivity.
 */
package com.dalsavel.tsm.pds.citybus.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
