package com.synenor.metrolpay.pci.metrol.Utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import com.synenor.metrolpay.pci.metrol.model.PhoneInfo;

import java.util.List;

public class Utils {
    private static final String TAG = "metrolpay";

    public static void print(Object msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void printException(Exception e) {
        Log.e(TAG, "exception", e);
    }

    /**
     * 底部虚拟按键栏的高度（无则为 0）
     */
    public static int getBottomStatusHeight(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics real = new DisplayMetrics();
        display.getRealMetrics(real);
        DisplayMetrics usable = new DisplayMetrics();
        display.getMetrics(usable);
        return real.heightPixels - usable.heightPixels;
    }

    public static PhoneInfo getPhoneInfo(Context context) {
        PhoneInfo info = new PhoneInfo();
        info.DEVICEID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        info.CC_MODEL = Build.MODEL;
        return info;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getSoftVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo info : services) {
                if (info.service.getClassName().equals(className)) {
                    return true;
                }
            }
        }
        return false;
    }
}
