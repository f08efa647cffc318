package com.synenor.metrolpay.pci.metrol.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dalsavel.tsm.pds.citybus.ServerSetting;
import com.synenor.metrolpay.pci.metrol.Utils.Utils;
import com.synenor.metrolpay.pci.metrol.activity.BaseActivity;
import com.synenor.metrolpay.pci.metrol.config.Config;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 业务服务端的请求：POST 请求 JSON（pay_action 交易到 Config.url，api 为 true 时 api_union 接口到
 * Config.apiUrl），在后台线程收发，结果回到主线程。showLoading 为 true 且 context 是 BaseActivity 时，
 * 请求期间显示加载框。
 */
public class RequestSender {
    private static final ExecutorService pool = Executors.newCachedThreadPool();

    public static void send(String params, Context context, boolean showLoading, ResponseCallback callback) {
        send(false, params, context, showLoading, callback);
    }

    public static void send(String params, ResponseCallback callback) {
        send(false, params, null, false, callback);
    }

    public static void sendWithFlag(boolean api, String params, Context context, boolean showLoading, ResponseCallback callback) {
        send(api, params, context, showLoading, callback);
    }

    public static void sendWithoutContext(String params, ResponseCallback callback) {
        send(false, params, null, false, callback);
    }

    public static void sendWithoutContext(boolean api, String params, ResponseCallback callback) {
        send(api, params, null, false, callback);
    }

    public static void sendApi(boolean api, String params, Context context, boolean showLoading, ResponseCallback callback) {
        send(api, params, context, showLoading, callback);
    }

    public static void post(String params, Context context, boolean showLoading, ResponseCallback callback) {
        send(false, params, context, showLoading, callback);
    }

    public static void post(JSONObject params, Context context, boolean showLoading, ResponseCallback callback) {
        send(false, params.toString(), context, showLoading, callback);
    }

    public static void send(boolean api, final String params, Context context, boolean showLoading,
                            final ResponseCallback callback) {
        final BaseActivity loadingOwner = showLoading && context instanceof BaseActivity ? (BaseActivity) context : null;
        if (loadingOwner != null) {
            loadingOwner.showLoadingDialog();
        }
        final String url = ServerSetting.apply(api ? Config.apiUrl : Config.url);
        pool.execute(new Runnable() {
            @Override
            public void run() {
                String body = null;
                try {
                    body = postJson(url, params);
                } catch (Exception e) {
                    Utils.printException(e);
                }
                final String response = body;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingOwner != null) {
                            loadingOwner.dismissLoading();
                        }
                        deliver(response, callback);
                    }
                });
            }
        });
    }

    private static void deliver(String response, ResponseCallback callback) {
        if (response == null) {
            callback.onFailure("网络异常，请稍后重试");
            return;
        }
        String code;
        String message;
        try {
            JSONObject json = new JSONObject(response);
            code = json.optString("resp_code");
            message = json.optString("resp_msg");
        } catch (Exception e) {
            callback.onFailure("数据异常");
            return;
        }
        if ("000000".equals(code)) {
            callback.onSuccess(response);
        } else {
            callback.onFailure(message);
        }
    }

    private static String postJson(String url, String params) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(30000);
        conn.setReadTimeout(30000);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try {
            OutputStream os = conn.getOutputStream();
            os.write(params.getBytes("UTF-8"));
            os.close();
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
