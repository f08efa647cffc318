/*
 * Keeps at most one progress dialog and the latest toast dialog in static fields, shown on a given
 * activity or on the app's current one. Every method locks on the class, so show and dismiss calls
 * from different threads do not interleave.
 */
package com.dalsavel.tsm.pds.citybus.utils;

import android.app.Activity;

import com.dalsavel.tsm.pds.citybus.CLCApp;
import com.dalsavel.tsm.pds.citybus.widget.ProgressDialog;
import com.dalsavel.tsm.pds.citybus.widget.ToastDialog;

/**
 * 等待框工具类，静态方法实现
 *
 */
public class DialogUtils {
	private static ProgressDialog mProgress = null;

	private static ToastDialog mToastDialog = null;

	/**
	 * 显示等待框
	 * 
	 * @param msg
	 */
	public synchronized static void ShowProgressDialog(String msg) {
		if (CLCApp.mCurrrentActivity!=null){
			// Closing any earlier dialog first means a second show replaces the first instead of
			// leaving it open with no reference.
			DismissProgressDialog();
			mProgress = new ProgressDialog(CLCApp.mCurrrentActivity.get(), msg);
			mProgress.setCanceledOnTouchOutside(false);
			mProgress.show();
		}
	}
	public synchronized static void ShowProgressDialog(String msg,Activity activity) {
		if (activity!=null){
			DismissProgressDialog();
			mProgress = new ProgressDialog(activity, msg);
			mProgress.setCanceledOnTouchOutside(false);
			mProgress.show();
		}
	}

	/**
	 * 销毁等待框
	 */
	public synchronized static void DismissProgressDialog() {
		if (mProgress != null) {
			mProgress.dismiss();
			mProgress = null;
		}
	}

	/**
	 * 显示Toast信息框
	 * 
	 * @param title
	 * @param msg
	 */
	public synchronized static void ShowToastDialog(String title, String msg) {
		if (CLCApp.mCurrrentActivity!=null){
			// An earlier toast dialog is not dismissed here, and only the newest one can be
			// reached by DismissToastDialog.
			mToastDialog = null;
			mToastDialog = new ToastDialog(CLCApp.mCurrrentActivity.get(), title, msg);
			mToastDialog.show();
		}
	}

	/**
	 * 销毁Toast信息框
	 */
	public synchronized static void DismissToastDialog() {
		if (mToastDialog != null) {
			mToastDialog.dismiss();
		}
	}
}
