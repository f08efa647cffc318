/*
 * Models a response with api_name, a resp_code and resp_msg pair, and a nested ResponseDetailBean.
 * Names keep underscores exactly as written, except payOrder and sign in the detail. Name-based
 * mapping must therefore match that mix of styles. Every value is a String with no checks, and any
 * field that is never set stays null.
 */
package raltenex.yc.com.pingdingshanui.gsonbean;

public class SyneNorGetChaXunBean {

    private String api_name;
    private String resp_code;
    private String resp_msg;
    /**
     * Null until set, so check it before reading resp_orderId, resp_state, payOrder or sign.
     */
    private ResponseDetailBean response_detail;

    public String getApi_name() {
        return api_name;
    }

    public void setApi_name(String api_name) {
        this.api_name = api_name;
    }

    public String getResp_code() {
        return resp_code;
    }

    public void setResp_code(String resp_code) {
        this.resp_code = resp_code;
    }

    public String getResp_msg() {
        return resp_msg;
    }

    public void setResp_msg(String resp_msg) {
        this.resp_msg = resp_msg;
    }

    public ResponseDetailBean getResponse_detail() {
        return response_detail;
    }

    public void setResponse_detail(ResponseDetailBean response_detail) {
        this.response_detail = response_detail;
    }

    public static class ResponseDetailBean {

        /**
         * Detail values are all kept as strings; resp_state is not parsed or compared anywhere in
         * this class.
         */
        private String resp_orderId;
        private String resp_state;
        private String payOrder;
        private String sign;

        public String getPayOrder() {
            return payOrder;
        }

        public void setPayOrder(String payOrder) {
            this.payOrder = payOrder;
        }

        public String getSign() {
            return sign;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }

        public String getResp_orderId() {
            return resp_orderId;
        }

        public void setResp_orderId(String resp_orderId) {
            this.resp_orderId = resp_orderId;
        }

        public String getResp_state() {
            return resp_state;
        }

        public void setResp_state(String resp_state) {
            this.resp_state = resp_state;
        }
    }
}
