/*
 * Starts ConnectionChangeService whenever a broadcast reaches this receiver, unless that service
 * already shows up among the running services. onReceive builds the explicit intent and passes the
 * service's fully qualified class name to isServiceRunning. It calls startService only when that
 * check returns false, so repeated broadcasts leave a running service alone.
 */
package raltenex.yc.com.pingdingshanui.broadcastreciver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;

import raltenex.yc.com.pingdingshanui.service.ConnectionChangeService;

/**
 * 作用：广播接收者
 *  */

public class ListnerReciver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("YC", "广播被提醒");
        Intent servicet = new Intent(context, ConnectionChangeService.class);
        //判断 服务是否已经开启，如果没有开启---开启，如果开启了----什么都不做
        boolean serviceRunning = isServiceRunning(context, "raltenex.yc.com.pingdingshanui.service.ConnectionChangeService");
        if(!serviceRunning)
        {
            context.startService(servicet);
        }else{
            Log.e("YC", "发送请求数据库服务已经开启");
        }
    }
    /**
     * Scans up to 150 services reported by ActivityManager. A service past that limit is not seen,
     * and an empty list returns false at once.
     */
    public boolean isServiceRunning(Context mContext,String className) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager)
                mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList
                = activityManager.getRunningServices(150);
        if (!(serviceList.size()>0)) {
            return false;
        }
        for (int i=0; i<serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(className) == true) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }
}
