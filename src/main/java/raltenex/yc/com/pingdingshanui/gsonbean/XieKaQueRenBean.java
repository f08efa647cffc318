package raltenex.yc.com.pingdingshanui.gsonbean;

public class XieKaQueRenBean extends RequestBean<XieKaQueRenBean.ContentBean> {

    public static class MsgHeadBean extends MsgHead {
    }

    public static class SignDataBean extends SignData {
    }

    public static class ContentBean {
        private String TAC;
        private String status;
        private String orderSeq;

        public void setTAC(String TAC) {
            this.TAC = TAC;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setOrderSeq(String orderSeq) {
            this.orderSeq = orderSeq;
        }
    }
}
