package com.evmetix.library.callback;

import com.evmetix.library.CloudError;
import com.evmetix.library.model.QrCodeData;

/**
 * 二维码证书数据回调
 */
public interface QrcodeDataCallback {
	void onSuccess(QrCodeData data);

	void onError(CloudError error, String message);
}
