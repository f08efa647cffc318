package com.evmetix.library.callback;

import com.evmetix.library.CloudError;
import com.evmetix.library.model.Card;

/**
 * 卡片操作回调
 */
public interface CardCallback {
	void onSuccess(Card card);

	void onProcess(float progress, String message);

	void onFinished();

	void onError(CloudError error, String message);
}
