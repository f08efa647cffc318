/*
 * Keeps this process's name, pid, host package name and persistent-process name in static fields,
 * and routes cross-process pid and name lookups and local broadcasts through the plugin host
 * binder. init must run first; before that the getters return null, 0 or false. The lookups answer
 * for the current process from the cached fields without a binder call and ask the host for any
 * other process. Each broadcast method returns false when its target name is empty or a
 * RemoteException occurs, and true once the host call returns.
 */
package com.qihoo360.replugin.base;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.text.TextUtils;

import com.qihoo360.loader.utils.SysUtils;
import com.qihoo360.loader2.PluginProcessClient;
import com.qihoo360.replugin.RePlugin;

/**
 * IPC(Inter Process Communicate):
 *
 * 提供当前进程信息，以及向插件、进程发送本地广播
 */
public class IPC {

	/**
	 * 初始化当前进程、宿主包名及常驻进程的信息
	 * @param c
	 */
	public static void init(Context c) {
		currentProcessName = SysUtils.getCurrentProcessName();
		currentProcessId = android.os.Process.myPid();
		packageName = c.getApplicationInfo().packageName;

		// A name starting with ":" is relative to the package: for package "com.example.app",
		// ":GuardService" becomes "com.example.app:GuardService". If the name is empty, the field
		// keeps its previous value, which is null on a first call.
		String pn = RePlugin.getConfig().getPersistentName();
		if (!TextUtils.isEmpty(pn)) {
			if (pn.startsWith(":")) {
				persistentProcessName = packageName + pn;
			} else {
				persistentProcessName = pn;
			}
		}
		// The default process of an app carries the package name, so equality marks the UI
		// process.
		uiProcess = currentProcessName.equals(packageName);
		// String.equals(null) is false, so without a persistent name this process never counts as
		// persistent.
		persistentProcess = currentProcessName.equals(persistentProcessName);
	}

	/**
	 * @return 当前进程的名字
	 */
	public static String getCurrentProcessName() {
		return currentProcessName;
	}

	/**
	 * @return 当前进程的Id
	 */
	public static int getCurrentProcessId() {
		return currentProcessId;
	}

	/**
	 * @return 获取常驻进程声明的进程名
	 */
	public static String getPersistentProcessName() {
		return persistentProcessName;
	}

    /**
     * @return 获取插件宿主运行的进程名。如果有常驻则返回常驻，否则返回当前进程名
     */
    public static String getPluginHostProcessName() {
        // When the persistent mechanism is off, this yields the current name, so
        // isPluginHostProcess is then true in every process.
        return isPersistentEnable() ? getPersistentProcessName() : getCurrentProcessName();
    }

    /**
     * 判断当前进程是否是插件运行的宿主进程
     *
     * @return true: 当前进程是宿主进程; false: 当前进程不是宿主进程
     */
    public static boolean isPluginHostProcess() {
        return TextUtils.equals(getCurrentProcessName(), getPluginHostProcessName());
    }

	/**
	 * @return 是否运行在UI进程
	 */
	public static boolean isUIProcess() {
		return uiProcess;
	}

	/**
	 * @return 是否运行在常驻进程
	 */
	public static boolean isPersistentProcess() {
		return persistentProcess;
	}

	/**
	 * RePlugin的常驻机制是否可用
	 */
	public static boolean isPersistentEnable() {
		return RePlugin.getConfig().isPersistentEnable();
	}

	/**
	 * Returns -1 for an empty name or after a RemoteException. A name equal to the cached current
	 * name is answered locally.
	 */
	public static int getPidByProcessName(String processName) {
		int result = -1;
		if (!TextUtils.isEmpty(processName)) {
			if (TextUtils.equals(processName, IPC.getCurrentProcessName())) {
				result = IPC.getCurrentProcessId();
			} else {
				try {
					result = PluginProcessClient.getPluginHost().getPidByProcessName(processName);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	public static String getProcessNameByPid(int pid) {
		String result = null;
		// Negative pids return null without a lookup, and so does a RemoteException from the host.
		if (pid >= 0) {
			if (pid == IPC.getCurrentProcessId()) {
				result = IPC.getCurrentProcessName();
			} else {
				try {
					result = PluginProcessClient.getPluginHost().getProcessNameByPid(pid);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * @return 当前宿主的包名
	 */
	public static String getPackageName() {
		return packageName;
	}

	/**
	 * 发送本地广播给指定插件。无需知道进程名。
	 *
	 * @param c          调用者。大部分场景无需使用，传入null即可
	 * @param pluginName 要发送到的目标插件的名字
	 * @param intent     广播的Intent
	 * @return 操作是否成功
	 */
	public static boolean sendLocalBroadcast2Plugin(final Context c, final String pluginName, final Intent intent) {
		try {
			// An empty plugin name returns false without a host call. True means only that the
			// binder call returned without a RemoteException.
			if (!TextUtils.isEmpty(pluginName)) {
				PluginProcessClient.getPluginHost().sendIntent2Plugin(pluginName, intent);
				return true;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 发送本地广播给指定进程。
	 *
	 * @param c           调用者。大部分场景无需使用，传入null即可
	 * @param processName 要发送到的目标进程的名字
	 * @param intent      广播的Intent
	 * @return 操作是否成功
	 */
	public static boolean sendLocalBroadcast2Process(final Context c, final String processName, final Intent intent) {
		try {
			if (!TextUtils.isEmpty(processName)) {
				PluginProcessClient.getPluginHost().sendIntent2Process(processName, intent);
				return true;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 发送本地广播给所有进程。
	 *
	 * @param c           调用者。大部分场景无需使用，传入null即可
	 * @param intent      广播的Intent
	 * @return 操作是否成功
	 */
	public static boolean sendLocalBroadcast2All(final Context c, final Intent intent) {
		try {
			// There is no empty-name check here. A null process name goes to the same host call
			// that sendLocalBroadcast2Process uses, so only a RemoteException gives false.
			PluginProcessClient.getPluginHost().sendIntent2Process(null, intent);
			return true;
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * 发送本地广播给指定插件。无需知道进程名。<br />
	 * 同步方法
	 *
	 * @param c          调用者。大部分场景无需使用，传入null即可
	 * @param pluginName 要发送到的目标插件的名字
	 * @param intent     广播的Intent
	 * @return 操作是否成功
	 */
	public static boolean sendLocalBroadcast2PluginSync(final Context c, final String pluginName, final Intent intent) {
		try {
			if (!TextUtils.isEmpty(pluginName)) {
				// Same checks and return rules as sendLocalBroadcast2Plugin; only the host method
				// differs.
				PluginProcessClient.getPluginHost().sendIntent2PluginSync(pluginName, intent);
				return true;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * 发送本地广播给指定进程。<br />
	 * 同步方法
	 *
	 * @param c           调用者。大部分场景无需使用，传入null即可
	 * @param processName 要发送到的目标进程的名字
	 * @param intent      广播的Intent
	 * @return 操作是否成功
	 */
	public static boolean sendLocalBroadcast2ProcessSync(final Context c, final String processName, final Intent intent) {
		try {
			if (!TextUtils.isEmpty(processName)) {
				PluginProcessClient.getPluginHost().sendIntent2ProcessSync(processName, intent);
				return true;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 发送本地广播给所有进程。<br />
	 * 同步方法
	 *
	 * @param c           调用者。大部分场景无需使用，传入null即可
	 * @param intent      广播的Intent
	 * @return 操作是否成功
	 */
	public static boolean sendLocalBroadcast2AllSync(final Context c, final Intent intent) {
		try {
			PluginProcessClient.getPluginHost().sendIntent2ProcessSync(null, intent);
			return true;
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Defaults stay false, null or 0 until init assigns them.
	 */
	private static boolean uiProcess;
	private static boolean persistentProcess;
	private static String currentProcessName;
	private static int currentProcessId;
	private static String packageName;
	private static String persistentProcessName;
}
