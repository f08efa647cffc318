package raltenex.yc.com.pingdingshanui.gsonbean;

/**
 * The payment state query (api_union_000120), sent as flat JSON.
 */
public class SyneNorChaXunBean {
    private String apiName;
    private String bizType;
    private String merId;
    private String orderId;
    private String sign;

    public void setApiName(String apiName) {
        this.apiName = apiName;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public void setMerId(String merId) {
        this.merId = merId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
