/*
 * Shows a WebView with JavaScript turned on, and sends the back key to the page's history before
 * the activity's own handling.
 */
package com.dalsavel.tsm.pds.citybus.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dalsavel.tsm.pds.citybus.R;

public class WebESPActivity extends CldBaseActivity {
	private WebView mWebView = null;

	@Override
    public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cld_charge_layout);
		mWebView = (WebView) findViewById(R.id.charge_webview);	
		WebSettings mWebSettings = mWebView.getSettings();
		mWebSettings.setJavaScriptEnabled(true);
		// Cached resources are used even when stale; the network is used only when nothing is
		// cached.
		mWebSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && this.mWebView.canGoBack()) {
			this.mWebView.goBack();
			ret = true;
		}
		// The base handler runs only when the WebView had no page to go back to.
		return ret || super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void receiveMsgPresenter(Message message) {
		
	}
	
}
