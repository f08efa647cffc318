package com.synenor.metrolpay.pci.metrol.model;

import java.util.ArrayList;
import java.util.List;

/**
 * pay_action_000005 绑定账户查询结果
 */
public class QueryCardsResponse {
    private List<CardDetail> iUserBindAccountIcoll = new ArrayList<CardDetail>();

    public List<CardDetail> getiUserBindAccountIcoll() {
        return iUserBindAccountIcoll;
    }
}
