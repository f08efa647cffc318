package com.evmetix.library.callback;

import com.evmetix.library.CloudError;
import com.evmetix.library.model.Client;

/**
 * 绑定应用的监听
 */
public interface ApplicationListener {
	void onSuccess();

	void onWarning(int code);

	void onError(CloudError error);

	Client getClient();
}
