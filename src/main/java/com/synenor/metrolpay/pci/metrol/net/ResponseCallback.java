package com.synenor.metrolpay.pci.metrol.net;

/**
 * 业务请求的结果，在主线程回调：resp_code 000000 时 onSuccess(答复全文)，否则 onFailure(resp_msg)
 */
public interface ResponseCallback {
    void onSuccess(String response);

    void onFailure(String message);
}
