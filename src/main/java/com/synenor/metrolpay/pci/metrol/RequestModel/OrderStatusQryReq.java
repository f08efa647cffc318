package com.synenor.metrolpay.pci.metrol.RequestModel;

/**
 * 订单支付状态：response_detail.resp_state 0 失败，1 成功，2 处理中，3 支付失败
 */
public class OrderStatusQryReq extends JsonRequestModel {
    public String orderId;

    public OrderStatusQryReq() {
        apiName = "api_union_order_query";
    }
}
