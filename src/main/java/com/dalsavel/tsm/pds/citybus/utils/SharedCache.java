/*
 * Process-wide key-value cache over one private preferences file, created lazily from the
 * application context. Each write commits synchronously through one shared editor. Each read
 * supplies a fixed default when the key is absent.
 */
package com.dalsavel.tsm.pds.citybus.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 缓存工具，安装后第一次打开的缓存，防止重复调用服务接口，或是无网络的情况下能够显示数据利用
 *
 */
public class SharedCache {

	private static SharedCache mSharedCache = null;

	private SharedPreferences mSp;

	private SharedPreferences.Editor mEditor;

	public synchronized static SharedCache getInstance(Context context) {
		if (mSharedCache == null) {
			synchronized (SharedCache.class) {
				if (mSharedCache == null) {
					mSharedCache = new SharedCache(context.getApplicationContext());
				}
			}
		}
		return mSharedCache;
	}

	private SharedCache(Context context) {
		mSp = context.getSharedPreferences("citylinkcity-cache", Context.MODE_PRIVATE);
		mEditor = mSp.edit();
	}

	/**
	 * 清空缓存
	 */
	public void clearAll() {
		// commit writes on the calling thread and blocks until the data is stored, so large writes
		// on the main thread stall the UI.
		mEditor.clear().commit();
	}

	/**
	 * 缓存string类型的
	 * 
	 * @param key
	 * @param value
	 */
	public void cacheString(String key, String value) {
		mEditor.putString(key, value).commit();
	}

	/**
	 * 获取缓存的string类型
	 * 
	 * @param key
	 */
	public String getCacheString(String key) {
		return mSp.getString(key, null);
	}

	/**
	 * 清空单个缓存的string类型
	 * 
	 * @param key
	 */
	public void cacheClearString(String key) {
		// Putting null removes the key, so a later getCacheString returns null.
		mEditor.putString(key, null).commit();
	}

	/**
	 * 缓存int类型的
	 * 
	 * @param key
	 * @param value
	 */
	public void cacheInt(String key, int value) {
		mEditor.putInt(key, value).commit();
	}

	/**
	 * 获取缓存的int类型，未缓存时为-1（与清空时的值相同）
	 * 
	 * @param key
	 */
	public int getCacheInt(String key) {
		return mSp.getInt(key, -1);
	}

	/**
	 * 清空单个缓存的int类型
	 * 
	 * @param key
	 */
	public void cacheClearInt(String key) {
		mEditor.putInt(key, -1).commit();
	}

	/**
	 * 缓存boolean类型的
	 * 
	 * @param key
	 * @param value
	 */
	public void cacheBoolean(String key, boolean value) {
		mEditor.putBoolean(key, value).commit();
	}

	/**
	 * 获取缓存的boolean类型
	 * 
	 * @param key
	 */
	public boolean getCacheBoolean(String key) {
		// parseBoolean(null) is false, so an unset key reads as false.
		return mSp.getBoolean(key, Boolean.parseBoolean(null));
	}

}
