package raltenex.yc.com.pingdingshanui.gsonbean;

public class GetCheckAPDUVeisonBean extends ReplyBean<GetCheckAPDUVeisonBean.ContentBean> {

    public static class ContentBean {
        private String retCode;
        private String apduVer;

        public String getRetCode() {
            return retCode;
        }

        public String getApduVer() {
            return apduVer;
        }
    }
}
