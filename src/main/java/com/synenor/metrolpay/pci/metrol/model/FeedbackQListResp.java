package com.synenor.metrolpay.pci.metrol.model;

import java.util.ArrayList;
import java.util.List;

/**
 * pay_action_000059 问题类型列表
 */
public class FeedbackQListResp {
    private List<IQuestionTypeListBean> iQuestionTypeList = new ArrayList<IQuestionTypeListBean>();

    public List<IQuestionTypeListBean> getIQuestionTypeList() {
        return iQuestionTypeList;
    }

    public static class IQuestionTypeListBean {
        private String aprShowmsg;
        private String aprValue;

        public String getAprShowmsg() {
            return aprShowmsg;
        }

        public String getAprValue() {
            return aprValue;
        }
    }
}
