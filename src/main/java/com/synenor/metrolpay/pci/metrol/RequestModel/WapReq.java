package com.synenor.metrolpay.pci.metrol.RequestModel;

import com.synenor.metrolpay.pci.metrol.Utils.HMacMD5;
import com.synenor.metrolpay.pci.metrol.config.Config;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 云码欠款补缴的收银台页面参数（api_union_000061），getParamSign 为其签名
 */
public class WapReq extends JsonRequestModel {
    public String accountNo;
    public String customerId;
    public String txnAmt;
    public String frontUrl;
    public String qrAccountNo;
    public String bindUserId;
    public String rechargeListData;
    public String actionFlag = "01";
    public String buckleUpFlag = "0";
    public String actionType = "01";
    public String channelNo = "02";
    public String goodsName = "云码补缴";
    public String merType = "01";
    public String payType = "01";
    public String queryFlag = "1";
    public String txnTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
    public String orderId = txnTime + String.format(Locale.CHINA, "%06d", new SecureRandom().nextInt(1000000));

    /**
     * 参数 JSON 的 HMAC-MD5（Config.appsecret）
     */
    public String getParamSign() {
        return HMacMD5.getHmacMd5Str(Config.appsecret, getJsonParams());
    }
}
