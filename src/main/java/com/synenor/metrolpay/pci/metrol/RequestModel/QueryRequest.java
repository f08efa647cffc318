package com.synenor.metrolpay.pci.metrol.RequestModel;

/**
 * 绑定账户查询 pay_action_000005
 */
public class QueryRequest extends JsonRequestModel {
    public String customerId;
    public String queryType;
    public String pageFlag;
    public String queryFlag;
}
