package raltenex.yc.com.pingdingshanui.gsonbean;

public class ApplyForAPDU extends RequestBean<ApplyForAPDU.ContentBean> {

    public static class MsgHeadBean extends MsgHead {
    }

    public static class SignDataBean extends SignData {
    }

    public static class ContentBean {
        private String ID;
        private String lx;
        private String type;

        public void setID(String ID) {
            this.ID = ID;
        }

        public void setLx(String lx) {
            this.lx = lx;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
