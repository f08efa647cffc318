package com.synenor.metrolpay.pci.metrol.model;

import java.util.ArrayList;
import java.util.List;

/**
 * pay_action_000017 产品（开卡费）列表：productID "24" 平顶山公交卡，"60" 旧卡
 */
public class ProductsResp {
    private List<IProductIdListBean> iProductIdList = new ArrayList<IProductIdListBean>();

    public List<IProductIdListBean> getIProductIdList() {
        return iProductIdList;
    }

    public static class IProductIdListBean {
        private String productID;
        private String productAmt;

        public String getProductID() {
            return productID;
        }

        public String getProductAmt() {
            return productAmt;
        }
    }
}
