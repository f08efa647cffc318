package raltenex.yc.com.pingdingshanui.gsonbean;

public class GetKoukuanShenQingBean extends ReplyBean<GetKoukuanShenQingBean.ContentBean> {

    public static class ContentBean {
        private String retCode;
        private String random;
        private String orderSeq;
        private String bankInfo;

        public String getRetCode() {
            return retCode;
        }

        public String getRandom() {
            return random;
        }

        public String getOrderSeq() {
            return orderSeq;
        }

        public String getBankInfo() {
            return bankInfo;
        }
    }
}
