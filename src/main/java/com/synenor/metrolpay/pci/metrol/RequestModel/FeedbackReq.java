package com.synenor.metrolpay.pci.metrol.RequestModel;

/**
 * 提交意见反馈 pay_action_000058
 */
public class FeedbackReq extends JsonRequestModel {
    public String customerId;
    public String questionTime;
    public String logPath;
    public String questionOrigin;
    public String appName;
    public String questionType;
    public String questionDes;
}
