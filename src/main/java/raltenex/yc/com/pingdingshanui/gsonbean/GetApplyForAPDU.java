package raltenex.yc.com.pingdingshanui.gsonbean;

public class GetApplyForAPDU extends ReplyBean<GetApplyForAPDU.ContentBean> {

    public static class ContentBean {
        private String apdu;

        public String getApdu() {
            return apdu;
        }
    }
}
