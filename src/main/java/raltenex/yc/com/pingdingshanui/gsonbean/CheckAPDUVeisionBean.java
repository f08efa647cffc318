package raltenex.yc.com.pingdingshanui.gsonbean;

public class CheckAPDUVeisionBean extends RequestBean<CheckAPDUVeisionBean.ContentBean> {

    public static class MsgHeadBean extends MsgHead {
    }

    public static class SignDataBean extends SignData {
    }

    public static class ContentBean {
        private String apduVer;

        public void setApduVer(String apduVer) {
            this.apduVer = apduVer;
        }
    }
}
