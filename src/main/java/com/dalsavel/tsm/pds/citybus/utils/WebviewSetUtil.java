/*
 * Applies one shared set of settings and callbacks to a WebView. JavaScript, DOM storage and file
 * access are on, pages fit the view width, and zoom is allowed without on-screen controls. A
 * chrome client drives an optional progress bar. A view client logs page finish and load errors
 * and cancels pages with SSL errors. setJSObject exposes a JSObject to page script. Call
 * initWebViewSettings before loading a URL so the first page uses these settings.
 */
package com.dalsavel.tsm.pds.citybus.utils;

import android.content.pm.ApplicationInfo;
import android.net.http.SslError;
import android.os.Build;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * 网页WebvVew统一设置
 *
 */

public class WebviewSetUtil {

    private WebView webview;
    private JSObject jsobject;
    private ProgressBar progressBar;

    /**
     * 构造函数
     *
     * @param wv
     * @param mProgress
     */
    public WebviewSetUtil(WebView wv, ProgressBar mProgress) {
        this.webview = wv;
        // A null bar is allowed, and the progress callback then does nothing.
        if (mProgress != null) {
            this.progressBar = mProgress;
        }
    }

    /**
     * 初始化WebViewSetting
     *
     * @return
     */
    public WebView initWebViewSettings() {

        WebSettings webSetting = webview.getSettings();

        webSetting.setUseWideViewPort(true); // 访问页面为了完全适应我们的webview大小
        webSetting.setLoadWithOverviewMode(true); // 访问页面为了完全适应我们的webview大小
        webSetting.setJavaScriptEnabled(true); //web页面可运行JavaScript
        webSetting.setAllowFileAccess(true); //开启文件存取权限
        webSetting.setBuiltInZoomControls(false); //不显示内置缩放控件
        webSetting.setSupportZoom(true); //支持缩放
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT); //默认缓存模式
        webSetting.setDomStorageEnabled(true);//是否支持本地储存数据

        // Remote debugging of page contents needs API 19 and is turned on only when the app is
        // built debuggable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (webview.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) //调试版本开启网页调试
            WebView.setWebContentsDebuggingEnabled(true);
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (progressBar != null) { // 等待框（进度条）
                    progressBar.setProgress(newProgress);
                    // The bar hides when loading reaches 100 and shows again while a later page
                    // loads.
                    if (newProgress == 100) {
                        progressBar.setVisibility(View.GONE);
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                System.out.println("onPageFinshed");
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                System.out.println("onReceivedError");
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // Cancelling stops the load on any certificate error rather than continuing.
                handler.cancel();
            }
        });

        return webview;
    }

    /***
     * 初始化jsobject接口
     */
    public void setJSObject(JSObject jsobject) {
        this.jsobject = jsobject;
        // A null object or view skips registration, but the object is still stored.
        if (jsobject != null && webview != null) {
            // Page script reaches the object as window.jsObject, for example
            // jsObject.payCompeted(json).
            this.webview.addJavascriptInterface(this.jsobject, "jsObject");
        }
    }


}
