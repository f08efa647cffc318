package com.evmetix.library.callback;

import com.evmetix.library.CloudError;

/**
 * COS初始化回调
 */
public interface InitCosCallback {
	void onSuccess(String message);

	void onError(CloudError error, String message);
}
