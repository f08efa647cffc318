package com.synenor.metrolpay.pci.metrol.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 云卡交易记录（SDK getOnLineTransactionList 的 response_detail）
 */
public class BillResponseModel {
    private List<BillDetail> result_list = new ArrayList<BillDetail>();

    public List<BillDetail> getResult_list() {
        return result_list;
    }
}
