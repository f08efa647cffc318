package com.synenor.metrolpay.pci.metrol.RequestModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * 支付宝下单 api_union_000017（txnAmt 单位分）：答复 response_detail.resp_state 与 orderInfo
 */
public class PayReqModel extends JsonRequestModel {
    public String orderId;
    public String goodsName;
    public String customerId;
    public String accountNo;
    public String txnAmt;

    public PayReqModel() {
        apiName = "api_union_000017";
        orderId = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date())
                + String.format(Locale.CHINA, "%04d", new Random().nextInt(10000));
    }
}
