package raltenex.yc.com.pingdingshanui.gsonbean;

/**
 * A request to the card platform: {"msgHead":{..},"content":{..},"signData":{"signCipher":..}}.
 * Each request bean names its content class; Gson writes the three parts by these field names.
 */
public class RequestBean<C> {
    private MsgHead msgHead;
    private C content;
    private SignData signData;

    public void setMsgHead(MsgHead msgHead) {
        this.msgHead = msgHead;
    }

    public void setContent(C content) {
        this.content = content;
    }

    public void setSignData(SignData signData) {
        this.signData = signData;
    }

    /**
     * The message header (the same as a reply's); a field left unset is left out of the JSON.
     */
    public static class MsgHead extends GetApplyForCardBean.MsgHeadBean {
    }

    public static class SignData extends GetApplyForCardBean.SignDataBean {
    }
}
