package raltenex.yc.com.pingdingshanui.gsonbean;

public class KongQuanXieYiBean extends RequestBean<KongQuanXieYiBean.ContentBean> {

    public static class MsgHeadBean extends MsgHead {
    }

    public static class SignDataBean extends SignData {
    }

    public static class ContentBean {
        private String appInfo;
        private String operationType;

        public void setAppInfo(String appInfo) {
            this.appInfo = appInfo;
        }

        public void setOperationType(String operationType) {
            this.operationType = operationType;
        }
    }
}
