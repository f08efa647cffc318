package com.synenor.metrolpay.pci.metrol.model;

import java.util.ArrayList;
import java.util.List;

/**
 * pay_action_000007 云码交易查询结果
 */
public class CloudQRStatusResp {
    private String feeAmount;
    private List<IUserTransferIcollBean> iUserTransferIcoll = new ArrayList<IUserTransferIcollBean>();

    public String getFeeAmount() {
        return feeAmount;
    }

    public List<IUserTransferIcollBean> getIUserTransferIcoll() {
        return iUserTransferIcoll;
    }

    public static class IUserTransferIcollBean {
        private String rideTime;
        private String transferDate;
        private String transferAmount;
        private String orderFlowNo;

        public String getRideTime() {
            return rideTime;
        }

        public String getTransferDate() {
            return transferDate;
        }

        public String getTransferAmount() {
            return transferAmount;
        }

        public String getOrderFlowNo() {
            return orderFlowNo;
        }
    }
}
