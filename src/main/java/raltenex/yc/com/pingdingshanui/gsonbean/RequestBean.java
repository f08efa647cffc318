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
     * The message header; a field left unset is left out of the JSON.
     */
    public static class MsgHead {
        private String versionId;
        private String senderId;
        private String receiverId;
        private String sendDate;
        private String sendTime;
        private String msgType;
        private String terminalType;
        private String IMEI;
        private String sessionId;
        private String reserve;

        public void setVersionId(String versionId) {
            this.versionId = versionId;
        }

        public void setSenderId(String senderId) {
            this.senderId = senderId;
        }

        public void setReceiverId(String receiverId) {
            this.receiverId = receiverId;
        }

        public void setSendDate(String sendDate) {
            this.sendDate = sendDate;
        }

        public void setSendTime(String sendTime) {
            this.sendTime = sendTime;
        }

        public void setMsgType(String msgType) {
            this.msgType = msgType;
        }

        public void setTerminalType(String terminalType) {
            this.terminalType = terminalType;
        }

        public void setIMEI(String IMEI) {
            this.IMEI = IMEI;
        }

        public void setSessionId(String sessionId) {
            this.sessionId = sessionId;
        }

        public void setReserve(String reserve) {
            this.reserve = reserve;
        }
    }

    public static class SignData {
        private String signCipher;

        public void setSignCipher(String signCipher) {
            this.signCipher = signCipher;
        }
    }
}
