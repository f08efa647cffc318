package com.evmetix.library.callback;

import com.evmetix.library.CloudError;

/**
 * 卡列表回调
 */
public interface CardListCallback {
	void onSuccess(Object result);

	void onFinished();

	void onError(CloudError error, String message);
}
