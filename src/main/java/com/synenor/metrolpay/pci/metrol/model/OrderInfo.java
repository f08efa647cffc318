package com.synenor.metrolpay.pci.metrol.model;

/**
 * 未完成的支付订单，以 JSON 存在 user_info 的 orderId_ 下，首页据此提示继续处理
 */
public class OrderInfo {
    private String orderId;
    private String txtAmt;
    private boolean voucher;
    private int addId;
    private boolean needQuery;
    private String cardno;
    private boolean bindCard;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getTxtAmt() {
        return txtAmt;
    }

    public void setTxtAmt(String txtAmt) {
        this.txtAmt = txtAmt;
    }

    public boolean isVoucher() {
        return voucher;
    }

    public void setVoucher(boolean voucher) {
        this.voucher = voucher;
    }

    public int getAddId() {
        return addId;
    }

    public boolean isNeedQuery() {
        return needQuery;
    }

    public void setNeedQuery(boolean needQuery) {
        this.needQuery = needQuery;
    }

    public String getCardno() {
        return cardno;
    }

    public void setCardno(String cardno) {
        this.cardno = cardno;
    }

    public void setBindCard(boolean bindCard) {
        this.bindCard = bindCard;
    }
}
