/*
 * Stand-in of the card platform (/mobile/Kfop.do), a handler of StubServer.
 */
package raltenex.yc.com.pingdingshanui.stub;

import com.dalsavel.tsm.pds.stub.StubServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

import raltenex.yc.com.pingdingshanui.crypto.DesEncryptor;
import raltenex.yc.com.pingdingshanui.crypto.HexCodec;

/**
 * Stand-in of the card platform (POST /mobile/Kfop.do, JSON, dispatched on msgHead.msgType), a
 * handler of {@link StubServer}. It issues the APDU set (016000) and its version (016010),
 * sessions (018060, 018070), records deduction orders (the request with the blank msgType), offers
 * a paid but unloaded order of a card (018010), signs the load data of a paid order with the
 * platform's private key (018040; the client holds the public key) and records the write
 * confirmations (018090) whose TAC is the one the card gives for that load. Whether an order is
 * paid it asks the payment gateway stand-in ({@link PayGateway}). Signatures of the requests are
 * not checked.
 */
public class KfopServer implements HttpHandler {
    public static final String PATH = "/mobile/Kfop.do";
    static final String APDU_VERSION = "01";
    private static final String PRIVATE_KEY = "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgEAAoGBAN+0LJk7vxk6HEcJs1wqebgNW79oYJjFAy9OHLfUgFQFDHd5/R1HLodTH5RXa+Jbnsjp+J+5hAOBNRigsjD+sJnaTy2EG2jtWOZbZ1mgLv8fXKBIyzoiRgrV4G6Ka+/6ZtlLy8UCyToiB538oD11d2kmDFaT9f4mLeBwIK8Ec6xXAgMBAAECgYEAyipPH9BB3G+KvJxErqdoRvAzmSCgI4/wV+D0zSFLNCM36AWjvMDmiL+TS4FR60g3kIT5/ocuiehL7szTHLofJ8r6uaSJ44M7Byut+wtMae2tqsgTuxFqkr01ShYBb2UmsEaYS2jJwgndT5Gg1MKUJe85ImC6q6gwJO4s3NW3MHkCQQDwcXDkeDTeS/rzrWaTlVnBA8GWyFooiP3bZt8xXwmZd7LcvklXj5qdeoxkxIuzyar2SwBkuT9kycPh78WVV/SLAkEA7i15D0toUeFev5lhtXoTE/7rdL+RDHo43T0C2212wFhuoharBjFOwrR5Ry8eUKQSVAPgbmZNimhCr5PrbJNE5QJAWK6+oMXlWghUKwRNzSlMzXABOwfymPjOCNpMf/05oS0Q/3H/wxfoQyUsGw6TKGC9edH39y6MPzRb1z2EdqzWOQJAIowR/Tfw37+S4LO8ynf0gHf/ayXGQksQKHcLDQzppqitE3G6SOGqDO/kj4C0IvpJdkpBqYHJSYQp+BG6mjsaSQJAZ9HyDldKbezpE6ew6HL9kfUJIPHIELokDW3hC1tATvVWBjtEKde8NXuJAAYgfy1DDYcahbcO6W66lJEZwhq4+Q==";

    /** An order of the platform; a load is "done" once confirmed or seen written on the card. */
    public static class Order {
        public String orderSeq;
        public String orderNo;
        public String cardNo;
        public int amount;
        public String payType;
        String random;
        String loadedAtSeq;
        String tac;
        public volatile boolean done;
    }

    private final PayGateway gateway;
    private final Map<String, String> apdus = new HashMap<>();
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private final Map<String, Order> orders = new LinkedHashMap<>();

    public KfopServer(PayGateway gateway) {
        this.gateway = gateway;
        apdus.put("cz/select/0105", "00A40000020105");
        apdus.put("cz/select/1002", "00A40000021002");
        apdus.put("cz/select/1003", "00A40000021003");
        apdus.put("cz/recode/1002", "00B201C400");
        apdus.put("cz/recode/1003", "00B201C400");
        apdus.put("cz/pin/3F01", "0020000003123456");
        apdus.put("cz/read/3F01", "00B0950000");
        apdus.put("cz/cz/3F01", "805200000B");
        apdus.put("cz/initcz/3F01", "805000020B");
        apdus.put("balance/read/3F01", "805C000204");
    }

    public synchronized Order lastOrder() {
        Order last = null;
        for (Order order : orders.values()) {
            last = order;
        }
        return last;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JsonObject request = JsonParser.parseString(StubServer.body(exchange)).getAsJsonObject();
        JsonObject head = request.getAsJsonObject("msgHead");
        JsonObject content = request.getAsJsonObject("content");
        JsonObject reply;
        try {
            reply = answer(text(head, "msgType"), head, content);
        } catch (Exception e) {
            reply = code("99");
        }
        JsonObject body = new JsonObject();
        body.add("content", reply);
        StubServer.reply(exchange, "application/json", body.toString());
    }

    private synchronized JsonObject answer(String msgType, JsonObject head, JsonObject content) throws Exception {
        switch (msgType) {
            case "795000016010": {
                JsonObject reply = code(APDU_VERSION.equals(text(content, "apduVer")) ? "00" : "01");
                reply.addProperty("apduVer", APDU_VERSION);
                return reply;
            }
            case "795000016000": {
                String apdu = apdus.get(text(content, "lx") + "/" + text(content, "type") + "/" + text(content, "ID"));
                JsonObject reply = code(apdu == null ? "01" : "00");
                reply.addProperty("apdu", apdu);
                return reply;
            }
            case "795000018060": {
                String sessionId = "S" + hex(15);
                sessions.add(sessionId);
                JsonObject reply = code("00");
                reply.addProperty("sessionId", sessionId);
                reply.addProperty("auth", hex(8));
                return reply;
            }
            case "795000018070":
                return code(sessions.contains(text(content, "sessionId")) ? "00" : "01");
            case "795000018010":
                return pendingOrder(text(content, "appInfo"));
            case "":
                return deduction(content);
            case "795000018040":
                return load(head, content);
            case "795000018090":
                return confirm(content);
            default:
                return code("99");
        }
    }

    private JsonObject pendingOrder(String cardNo) {
        for (Order order : orders.values()) {
            if (order.cardNo.equals(cardNo) && !order.done && gateway.isPaid(order.orderNo)) {
                JsonObject reply = code("00");
                reply.addProperty("operationType", "01");
                reply.addProperty("orderSeq", order.orderSeq);
                reply.addProperty("orderNo", order.orderNo);
                reply.addProperty("random", order.random);
                reply.addProperty("orderMoney", String.format(Locale.ROOT, "%08d", order.amount));
                reply.addProperty("payType", order.payType);
                return reply;
            }
        }
        JsonObject reply = code("01");
        reply.addProperty("operationType", "00");
        return reply;
    }

    private JsonObject deduction(JsonObject content) {
        if (text(content, "appInfo").isEmpty() || text(content, "orderNo").isEmpty()) {
            return code("01");
        }
        Order order = new Order();
        order.orderSeq = String.format(Locale.ROOT, "%012d", orders.size() + 1);
        order.orderNo = text(content, "orderNo");
        order.cardNo = text(content, "appInfo");
        order.amount = Integer.parseInt(text(content, "orderMoney"));
        order.payType = text(content, "payType");
        order.random = hex(8);
        orders.put(order.orderSeq, order);
        JsonObject reply = code("00");
        reply.addProperty("random", order.random);
        reply.addProperty("orderSeq", order.orderSeq);
        reply.addProperty("bankInfo", "stand-in bank");
        return reply;
    }

    private JsonObject load(JsonObject head, JsonObject content) throws Exception {
        Order order = orders.get(text(content, "orderSeq"));
        if (order == null) {
            return code("01");
        }
        String init = text(content, "initRecharge");
        String onlineSeq = init.substring(8, 12);
        if (!order.done && order.loadedAtSeq != null
                && Integer.parseInt(onlineSeq, 16) > Integer.parseInt(order.loadedAtSeq, 16)) {
            order.done = true;      // the earlier load was written on the card
        }
        if (order.done) {
            return code("24");
        }
        if (!gateway.isPaid(order.orderNo)) {
            return code("21");
        }
        if (!text(content, "randomCiperText").equals(DesEncryptor.encryptText(order.random, "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF"))) {
            return code("22");
        }
        String amount = String.format(Locale.ROOT, "%08X", order.amount);
        String terminal = text(head, "IMEI").substring(0, 12);
        String dateTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date());
        String mac2 = PbocCard.mac2(init.substring(16, 24), onlineSeq, amount, terminal, dateTime);
        String loadData = "02" + amount + dateTime + order.cardNo.substring(6) + mac2;
        order.loadedAtSeq = onlineSeq;
        order.tac = PbocCard.tac(String.format(Locale.ROOT, "%08X", Integer.parseInt(init.substring(0, 8), 16) + order.amount),
                amount, terminal, dateTime);
        JsonObject reply = code("00");
        reply.addProperty("wirteCardInfo", sign(loadData));
        return reply;
    }

    private JsonObject confirm(JsonObject content) {
        Order order = orders.get(text(content, "orderSeq"));
        if (order == null || order.loadedAtSeq == null || !order.tac.equalsIgnoreCase(text(content, "TAC"))) {
            return code("01");
        }
        order.done = true;
        return code("00");
    }

    private static String sign(String text) throws Exception {
        PrivateKey key = KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return HexCodec.toHex(cipher.doFinal(text.getBytes("UTF-8")));
    }

    private static JsonObject code(String retCode) {
        JsonObject content = new JsonObject();
        content.addProperty("retCode", retCode);
        return content;
    }

    private static String text(JsonObject object, String name) {
        return object != null && object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : "";
    }

    private static String hex(int bytes) {
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            hex.append(String.format(Locale.ROOT, "%02X", (int) (Math.random() * 256)));
        }
        return hex.toString();
    }
}
