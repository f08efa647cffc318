package com.synenor.metrolpay.pci.metrol.RequestModel;

/**
 * 支付宝代扣签约状态 api_union_000142：resp_code 000000 为已签约
 */
public class ZFBSignQueryReq extends JsonRequestModel {
    public String customerId;
    public String channelNo;

    public ZFBSignQueryReq() {
        apiName = "api_union_000142";
    }
}
