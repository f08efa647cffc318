/*
 * Stand-in of the payment gateway (/api/service), a handler of StubServer.
 */
package raltenex.yc.com.pingdingshanui.stub;

import com.dalsavel.tsm.pds.stub.StubServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in of the payment gateway (POST /api/service), a handler of {@link StubServer}: the
 * payment page post (api_union_000061, a form) is answered with a plain page of an unpaid order; the
 * state query (api_union_000120, JSON) answers from the gateway's state. Every order is UNPAID;
 * only a test's own call of {@link #setPaid} marks one paid.
 */
public class PayGateway implements HttpHandler {
    public static final String PATH = "/api/service";
    private final Set<String> paid = ConcurrentHashMap.newKeySet();

    /** The test's own call: the user has paid the order. */
    public void setPaid(String orderId) {
        paid.add(orderId);
    }

    public boolean isPaid(String orderId) {
        return paid.contains(orderId);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String body = StubServer.body(exchange);
        if (body.trim().startsWith("{")) {
            JsonObject query = JsonParser.parseString(body).getAsJsonObject();
            JsonObject reply = new JsonObject();
            String apiName = query.has("apiName") ? query.get("apiName").getAsString() : "";
            reply.addProperty("api_name", apiName);
            if (!apiName.equals("api_union_000120") || !query.has("orderId")) {
                reply.addProperty("resp_code", "100001");
                reply.addProperty("resp_msg", "unknown request");
            } else {
                String orderId = query.get("orderId").getAsString();
                reply.addProperty("resp_code", "000000");
                reply.addProperty("resp_msg", "ok");
                JsonObject detail = new JsonObject();
                detail.addProperty("resp_orderId", orderId);
                detail.addProperty("resp_state", isPaid(orderId) ? "1" : "0");
                detail.addProperty("payOrder", orderId);
                reply.add("response_detail", detail);
            }
            StubServer.reply(exchange, "application/json", reply.toString());
            return;
        }
        StubServer.reply(exchange, "text/html", "<html><body>Stand-in payment page: unpaid</body></html>");
    }
}
