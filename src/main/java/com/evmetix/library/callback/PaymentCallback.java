package com.evmetix.library.callback;

import com.evmetix.library.CloudError;
import com.evmetix.library.model.TransactionInfo;

/**
 * 刷卡交易回调
 */
public interface PaymentCallback {
	void onSuccess(TransactionInfo info);

	void onError(CloudError error, String message);

	void onFinished();
}
