package raltenex.yc.com.pingdingshanui.gsonbean;

public class GetKongQuanXieYiBean extends ReplyBean<GetKongQuanXieYiBean.ContentBean> {

    public static class ContentBean {
        private String retCode;
        private String operationType;
        private String orderSeq;
        private String orderNo;
        private String random;
        private String orderMoney;
        private String payType;

        public String getRetCode() {
            return retCode;
        }

        public String getOperationType() {
            return operationType;
        }

        public String getOrderSeq() {
            return orderSeq;
        }

        public String getOrderNo() {
            return orderNo;
        }

        public String getRandom() {
            return random;
        }

        public String getOrderMoney() {
            return orderMoney;
        }

        public String getPayType() {
            return payType;
        }
    }
}
