package com.evmetix.library.callback;

import com.evmetix.library.CloudError;

/**
 * 用户注册回调
 */
public interface InitializationCallback {
	void onSuccess();

	void onError(CloudError error, String message);

	String getUserUnique();
}
