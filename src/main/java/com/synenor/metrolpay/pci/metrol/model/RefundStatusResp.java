package com.synenor.metrolpay.pci.metrol.model;

import java.util.ArrayList;
import java.util.List;

/**
 * pay_action_000074 退款状态（tranStatus 90 成功，92 异常，99 失败，50 处理中）
 */
public class RefundStatusResp {
    private String resp_code;
    private String tranStatus;
    private String bankCode;
    private String transferAmount;
    private String txnTime;
    private String hostTrxTime;
    private List<IRefundCardListBean> iRefundCardList = new ArrayList<IRefundCardListBean>();

    public String getResp_code() {
        return resp_code;
    }

    public String getTranStatus() {
        return tranStatus;
    }

    public String getBankCode() {
        return bankCode;
    }

    public String getTransferAmount() {
        return transferAmount;
    }

    public String getTxnTime() {
        return txnTime;
    }

    public String getHostTrxTime() {
        return hostTrxTime;
    }

    public List<IRefundCardListBean> getIRefundCardList() {
        return iRefundCardList;
    }

    public static class IRefundCardListBean {
        private String tranStatus;

        public String getTranStatus() {
            return tranStatus;
        }
    }
}
