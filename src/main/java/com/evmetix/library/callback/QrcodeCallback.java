package com.evmetix.library.callback;

import com.evmetix.library.CloudError;

/**
 * 二维码字串回调
 */
public interface QrcodeCallback {
	void onSuccess(String qrcode);

	void onError(CloudError error, String message);
}
