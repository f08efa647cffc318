/*
 * Builds presenters by reflection. Each class needs a public (Context, IView) constructor and
 * receives the application context stored by initPresenterManager, so that call must come first.
 * Any failure, including a constructor exception, is logged and returns null.
 */
package com.dalsavel.tsm.pds.citybus.frame;

import android.content.Context;

import java.lang.reflect.Constructor;

/**
 * presenter管理
 * 
 * 
 */
@SuppressWarnings("unchecked")
public class PresenterManager {

	private static Context mContext = null;

	public static void initPresenterManager(Context context) {
		mContext = context.getApplicationContext();

	}

	public static BasePresenter getPresenter(IView iView,
			Class<?  >claz) {
		Constructor constructor = null;

		BasePresenter presenter = null;

		try {
			constructor = ((Class<?>) claz).getConstructor(Context.class,
					IView.class);
			constructor.setAccessible(true);
			presenter = (BasePresenter) constructor.newInstance(mContext, iView);
		} catch (Exception e) {

			e.printStackTrace();
		}
		return presenter;
	}
	
}
