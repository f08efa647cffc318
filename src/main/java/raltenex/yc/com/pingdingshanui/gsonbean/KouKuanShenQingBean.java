package raltenex.yc.com.pingdingshanui.gsonbean;

public class KouKuanShenQingBean extends RequestBean<KouKuanShenQingBean.ContentBean> {

    public static class MsgHeadBean extends MsgHead {
    }

    public static class SignDataBean extends SignData {
    }

    public static class ContentBean {
        private String appInfo;
        private String ID;
        private String orderNo;
        private String payType;
        private String orderMoney;
        private String jylx;

        public void setAppInfo(String appInfo) {
            this.appInfo = appInfo;
        }

        public void setID(String ID) {
            this.ID = ID;
        }

        public void setOrderNo(String orderNo) {
            this.orderNo = orderNo;
        }

        public void setPayType(String payType) {
            this.payType = payType;
        }

        public void setOrderMoney(String orderMoney) {
            this.orderMoney = orderMoney;
        }

        public void setJylx(String jylx) {
            this.jylx = jylx;
        }
    }
}
