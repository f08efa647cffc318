/*
 * Models a three-part message as nested beans: a MsgHeadBean header, a ContentBean body and a
 * SignDataBean signature, each reached through the outer object's getter and setter. Every class
 * holds only private String fields or nested beans with plain accessors and no validation, so any
 * part or field that is never set stays null. The nested classes are static, so each can be
 * created and filled without an outer instance.
 */
package raltenex.yc.com.pingdingshanui.gsonbean;

public class GetApplyForCardBean {

    /**
     * Any of the three parts is null until set, so callers must check before reading nested fields
     * such as content's retCode.
     */
    private MsgHeadBean msgHead;
    private ContentBean content;
    private SignDataBean signData;

    public MsgHeadBean getMsgHead() {
        return msgHead;
    }

    public void setMsgHead(MsgHeadBean msgHead) {
        this.msgHead = msgHead;
    }

    public ContentBean getContent() {
        return content;
    }

    public void setContent(ContentBean content) {
        this.content = content;
    }

    public SignDataBean getSignData() {
        return signData;
    }

    public void setSignData(SignDataBean signData) {
        this.signData = signData;
    }

    /**
     * All header values, including sendDate and sendTime, are kept as plain text; nothing here
     * parses or checks their format.
     */
    public static class MsgHeadBean {

        private String versionId;
        private String senderId;
        private String receiverId;
        private String sendDate;
        private String sendTime;
        private String msgType;
        private String terminalType;
        /**
         * Unlike the other fields this name is all capitals, so a mapper that matches keys by
         * field name needs the key spelled IMEI.
         */
        private String IMEI;
        private String sessionId;
        private String reserve;

        public String getVersionId() {
            return versionId;
        }

        public void setVersionId(String versionId) {
            this.versionId = versionId;
        }

        public String getSenderId() {
            return senderId;
        }

        public void setSenderId(String senderId) {
            this.senderId = senderId;
        }

        public String getReceiverId() {
            return receiverId;
        }

        public void setReceiverId(String receiverId) {
            this.receiverId = receiverId;
        }

        public String getSendDate() {
            return sendDate;
        }

        public void setSendDate(String sendDate) {
            this.sendDate = sendDate;
        }

        public String getSendTime() {
            return sendTime;
        }

        public void setSendTime(String sendTime) {
            this.sendTime = sendTime;
        }

        public String getMsgType() {
            return msgType;
        }

        public void setMsgType(String msgType) {
            this.msgType = msgType;
        }

        public String getTerminalType() {
            return terminalType;
        }

        public void setTerminalType(String terminalType) {
            this.terminalType = terminalType;
        }

        public String getIMEI() {
            return IMEI;
        }

        public void setIMEI(String IMEI) {
            this.IMEI = IMEI;
        }

        public String getSessionId() {
            return sessionId;
        }

        public void setSessionId(String sessionId) {
            this.sessionId = sessionId;
        }

        public String getReserve() {
            return reserve;
        }

        public void setReserve(String reserve) {
            this.reserve = reserve;
        }
    }

    /**
     * retCode and retDes are stored exactly as received; this class does not interpret the code or
     * decide success.
     */
    public static class ContentBean {

        private String retCode;
        private String retDes;
        /**
         * The field is spelled wirteCardInfo, so any mapping by name must use this exact spelling.
         */
        private String wirteCardInfo;
        /**
         * ye and czje are kept as strings with no parsing or range checks.
         */
        private String ye;
        private String czje;

        public String getRetCode() {
            return retCode;
        }

        public void setRetCode(String retCode) {
            this.retCode = retCode;
        }

        public String getRetDes() {
            return retDes;
        }

        public void setRetDes(String retDes) {
            this.retDes = retDes;
        }

        public String getWirteCardInfo() {
            return wirteCardInfo;
        }

        public void setWirteCardInfo(String wirteCardInfo) {
            this.wirteCardInfo = wirteCardInfo;
        }

        public String getYe() {
            return ye;
        }

        public void setYe(String ye) {
            this.ye = ye;
        }

        public String getCzje() {
            return czje;
        }

        public void setCzje(String czje) {
            this.czje = czje;
        }
    }

    /**
     * Holds only signCipher; nothing in this class computes or verifies it.
     */
    public static class SignDataBean {

        private String signCipher;

        public String getSignCipher() {
            return signCipher;
        }

        public void setSignCipher(String signCipher) {
            this.signCipher = signCipher;
        }
    }
}
