package raltenex.yc.com.pingdingshanui.gsonbean;

public class LoginBean extends RequestBean<LoginBean.ContentBean> {

    public static class MsgHeadBean extends MsgHead {
    }

    public static class SignDataBean extends SignData {
    }

    public static class ContentBean {
        private String userId;
        private String password;
        private String auth;
        private String sessionId;

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public void setAuth(String auth) {
            this.auth = auth;
        }

        public void setSessionId(String sessionId) {
            this.sessionId = sessionId;
        }
    }
}
