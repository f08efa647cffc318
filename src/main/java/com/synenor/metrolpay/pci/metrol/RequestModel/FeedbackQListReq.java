package com.synenor.metrolpay.pci.metrol.RequestModel;

/**
 * 问题类型列表 pay_action_000059
 */
public class FeedbackQListReq extends JsonRequestModel {
    public String customerId;
}
