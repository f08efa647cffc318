package raltenex.yc.com.pingdingshanui.gsonbean;

public class GetWriteConfirmBean extends ReplyBean<GetWriteConfirmBean.ContentBean> {

    public static class ContentBean {
        private String retCode;

        public String getRetCode() {
            return retCode;
        }
    }
}
