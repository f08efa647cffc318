package com.synenor.metrolpay.pci.metrol.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络连接变化（CONNECTIVITY_ACTION）时告知监听者网络是否可用
 */
public class NetworkReceiver extends BroadcastReceiver {
    private NetworkListener listener;

    public void setNetworkListener(NetworkListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (listener != null) {
            listener.NetworkChanged(info != null && info.isConnected());
        }
    }

    public interface NetworkListener {
        void NetworkChanged(boolean isNetworkAvailable);
    }
}
