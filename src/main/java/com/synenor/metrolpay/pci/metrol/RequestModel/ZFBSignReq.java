package com.synenor.metrolpay.pci.metrol.RequestModel;

/**
 * 支付宝代扣签约 api_union_000139：答复 response_detail.orderStr
 */
public class ZFBSignReq extends JsonRequestModel {
    public String customerId;
    public String channelNo;
    public String return_url;

    public ZFBSignReq() {
        apiName = "api_union_000139";
    }
}
