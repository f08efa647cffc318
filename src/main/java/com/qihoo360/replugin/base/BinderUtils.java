/*
 * Forwards PackageManager and ActivityManager queries to two replaceable static callbacks, so
 * whatever code assigns sPmCallback and sAmCallback decides how each lookup is done. Each static
 * wrapper passes its arguments through unchanged and returns the callback's result as is. Both
 * callbacks must be set before any wrapper runs, because each wrapper dereferences its field
 * directly, and a null field throws NullPointerException.
 */
package com.qihoo360.replugin.base;

import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * BinderUtils: 将 PackageManager / ActivityManager 的查询转交给外部设置的回调
 */
public class BinderUtils {
	
	public static final int LABEL_MAX_LENGTH = 64;

	/**
	 * One method per PackageManager query that the static wrappers forward. The caller's
	 * PackageManager is passed in, so an implementation can use it or ignore it.
	 */
	public interface IPmCallback {
	    public List<PackageInfo> getInstalledPackages(PackageManager pm, int flags);
	    public List<ApplicationInfo> getInstalledApplications(PackageManager pm, int flags);
	    /**
	     * Declares NameNotFoundException so an implementation's failure passes through the
	     * getPackageInfo wrapper to its caller unchanged.
	     */
	    public PackageInfo getPackageInfo(PackageManager pm, String packageName, int flags) throws NameNotFoundException;
	    public List<ResolveInfo> queryBroadcastReceivers(PackageManager pm, Intent intent, int flags);
	    public List<ResolveInfo> queryIntentActivities(PackageManager pm, Intent intent, int flags);
	    /**
	     * Java picks among these four overloads by the argument's static type. ApplicationInfo and
	     * ComponentInfo both extend PackageItemInfo, so a value typed as PackageItemInfo reaches
	     * this overload even when it is really an ApplicationInfo.
	     */
	    public CharSequence loadPmLabel(PackageManager pm, PackageItemInfo itemInfo);
	    public CharSequence loadPmLabel(PackageManager pm, ApplicationInfo appInfo);
	    public CharSequence loadPmLabel(PackageManager pm, ComponentInfo componentInfo);
	    public CharSequence loadPmLabel(PackageManager pm, ResolveInfo resolveInfo);
	}

	/**
	 * Running-process and running-task queries, each forwarded without change by the matching
	 * static wrapper.
	 */
	public interface IAmCallback {
        public List<RunningAppProcessInfo> getRunningAppProcesses();
        public List<RunningTaskInfo> getRunningTasks(int maxNum);
        public List<RunningTaskInfo> getRunningTasksFast(int maxNum, int flags);
    }

	/**
	 * Read again on every Pm wrapper call, so assigning a new callback redirects all later calls.
	 */
	public static IPmCallback sPmCallback;
    public static IAmCallback sAmCallback;

	public static final List<PackageInfo> getInstalledPackages(PackageManager pm, int flags) {
		return sPmCallback.getInstalledPackages(pm, flags);
	}

	public static final List<ApplicationInfo> getInstalledApplications(PackageManager pm, int flags) {
		return sPmCallback.getInstalledApplications(pm, flags);
	}

	public static final PackageInfo getPackageInfo(PackageManager pm, String packageName, int flags) throws NameNotFoundException {
		return sPmCallback.getPackageInfo(pm, packageName, flags);
	}

	public static final List<ResolveInfo> queryBroadcastReceivers(PackageManager pm, Intent intent, int flags) {
		return sPmCallback.queryBroadcastReceivers(pm, intent, flags);
	}

	public static final List<ResolveInfo> queryIntentActivities(PackageManager pm, Intent intent, int flags) {
		return sPmCallback.queryIntentActivities(pm, intent, flags);
	}

	public static final List<RunningTaskInfo> getRunningTasks(int maxNum) {
        return sAmCallback.getRunningTasks(maxNum);
    }

    /**
     * This is the only synchronized wrapper. It locks BinderUtils.class, so concurrent
     * getRunningTasksFast calls run one at a time, while the other wrappers run without a lock.
     */
    public static final synchronized List<RunningTaskInfo> getRunningTasksFast(int maxNum, int flags) {
        return sAmCallback.getRunningTasksFast(maxNum, flags);
    }

    public static final List<RunningAppProcessInfo> getRunningAppProcesses() {
        return sAmCallback.getRunningAppProcesses();
    }

	public static final CharSequence loadPmLabel(PackageManager pm, ApplicationInfo appInfo) {
		return sPmCallback.loadPmLabel(pm, appInfo);
	}

	public static final CharSequence loadPmLabel(PackageManager pm, PackageItemInfo itemInfo) {
		return sPmCallback.loadPmLabel(pm, itemInfo);
	}

	public static final CharSequence loadPmLabel(PackageManager pm, ComponentInfo componentInfo) {
		return sPmCallback.loadPmLabel(pm, componentInfo);
	}

	public static final CharSequence loadPmLabel(PackageManager pm, ResolveInfo resolveInfo) {
		return sPmCallback.loadPmLabel(pm, resolveInfo);
	}
}
