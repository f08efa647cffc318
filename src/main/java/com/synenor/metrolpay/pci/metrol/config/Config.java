package com.synenor.metrolpay.pci.metrol.config;

/**
 * 商户与服务端配置
 */
public class Config {
    /** 云卡 SDK 的商户号与终端号 */
    public static final String merchantNum = "MERCHANT_NO";
    public static final String terminalNo = "TERMINAL_NO";
    public static final String key = "YOUR_KEY";
    public static final String appkey = "YOUR_APP_KEY";
    public static final String appsecret = "YOUR_APP_SECRET";
    /** 云码补缴收银台 */
    public static final String wapUrl = "http://cardservice.example/app/wap/pay.html";
    /** 业务服务端：pay_action 交易与 api_union 接口 */
    public static final String url = "https://pay.cardservice.example/metrolpay/pay";
    public static final String apiUrl = "https://pay.cardservice.example/metrolpay/api";
}
