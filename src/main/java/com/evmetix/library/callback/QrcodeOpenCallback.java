package com.evmetix.library.callback;

import com.evmetix.library.CloudError;

/**
 * 二维码开户回调
 */
public interface QrcodeOpenCallback {
	void onSuccess(Object result);

	void onError(CloudError error, String message);

	void onFinished();
}
