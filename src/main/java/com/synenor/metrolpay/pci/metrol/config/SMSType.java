package com.synenor.metrolpay.pci.metrol.config;

/**
 * 短信验证码用途（pay_action_000015 的 actionFlag）；登录用 "02"
 */
public class SMSType {
    public static final String BIND_CARD = "01";
}
