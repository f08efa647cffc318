package raltenex.yc.com.pingdingshanui.gsonbean;

public class LoadingParamBean extends RequestBean<LoadingParamBean.ContentBean> {

    public static class MsgHeadBean extends MsgHead {
    }

    public static class SignDataBean extends SignData {
    }

    public static class ContentBean {
        private String keyVer;

        public void setKeyVer(String keyVer) {
            this.keyVer = keyVer;
        }
    }
}
