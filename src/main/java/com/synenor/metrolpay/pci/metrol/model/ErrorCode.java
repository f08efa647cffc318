package com.synenor.metrolpay.pci.metrol.model;

/**
 * 首页错误类型，决定点击错误提示后的重试动作
 */
public enum ErrorCode {
    LOGIN_ERROR, REGISIT_ERROR, QUERY_ERROR, UPDATE_FAILED, APPLY_FAILED, SDKINIT_ERROR, TOKEN_ERROR, NETWORK_ERROR
}
