package com.synenor.metrolpay.pci.metrol.RequestModel;

/**
 * 锁卡/解锁（云卡或云码）：actionType 01 锁，02 解锁；lockState 0303 卡，2101/2201 云码
 */
public class LockAndUnLockCardReq extends JsonRequestModel {
    public String customerId;
    public String actionType;
    public String lockState;
    public String qrAccountNo;
    public String card_id;

    public LockAndUnLockCardReq() {
        tranCode = "pay_action_lock";
    }
}
