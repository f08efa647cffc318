package raltenex.yc.com.pingdingshanui.gsonbean;

public class GetLoadingParamBean extends ReplyBean<GetLoadingParamBean.ContentBean> {

    public static class ContentBean {
        private String sessionId;
        private String auth;

        public String getSessionId() {
            return sessionId;
        }

        public String getAuth() {
            return auth;
        }
    }
}
