package raltenex.yc.com.pingdingshanui.gsonbean;

public class ApplyForCardBean extends RequestBean<ApplyForCardBean.ContentBean> {

    public static class MsgHeadBean extends MsgHead {
    }

    public static class SignDataBean extends SignData {
    }

    public static class ContentBean {
        private String initRecharge;
        private String orderMoney;
        private String orderNo;
        private String orderSeq;
        private String randomCiperText;

        public void setInitRecharge(String initRecharge) {
            this.initRecharge = initRecharge;
        }

        public void setOrderMoney(String orderMoney) {
            this.orderMoney = orderMoney;
        }

        public void setOrderNo(String orderNo) {
            this.orderNo = orderNo;
        }

        public void setOrderSeq(String orderSeq) {
            this.orderSeq = orderSeq;
        }

        public void setRandomCiperText(String randomCiperText) {
            this.randomCiperText = randomCiperText;
        }
    }
}
