/*
 * Stand-in of the metro-pay business server (/metrolpay/...), a handler of StubServer.
 */
package com.synenor.metrolpay.stub;

import com.dalsavel.tsm.pds.stub.StubServer;
import com.evmetix.library.stub.CloudCardServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in of the metro-pay business server (Config.url / Config.apiUrl, path prefix {@link #PATH}):
 * the request JSON of RequestSender, routed by tranCode (pay_action_0000NN) or apiName (api_union_*),
 * replies {resp_code, resp_msg, fields} (api_union data in response_detail). It keeps the customers
 * (by phone; cloud account, bound bank cards, bus card, QR account and its transfers), the SMS codes it
 * issued, the orders, refunds and feedback, and answers from them. Payment is billing: an order (bank
 * transfer 000008 or Alipay order api_union_000017) stays unpaid (resp_state 2) until a test calls
 * {@link #setPaid}; the Alipay withhold agreement (api_union_000142) stays unsigned until a test calls
 * {@link #setWithholdSigned}. The bus card and its balance are those its cloud-card SDK server ({@link #sdk})
 * keeps for the customer, and that server recharges a card only for an order paid here. Route it with
 * {@code stubServer.route(MetrolPayServer.PATH, metrolPayServer)}.
 */
public class MetrolPayServer implements HttpHandler {
    public static final String PATH = "/metrolpay/";

    static class Customer {
        String phone, customerId, password, accountNo, qrAccountNo;
        String balance = "0.00";
        boolean registered, busLocked, qrLocked, withholdSigned;
        final List<JSONObject> bankCards = new ArrayList<>();
        final List<JSONObject> qrTransfers = new ArrayList<>();
        final List<JSONObject> refunds = new ArrayList<>();
    }

    private final Map<String, Customer> byPhone = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    /** Orders by id: paid or not (the SDK server reads them without this server's lock). */
    private final Map<String, Boolean> orders = new ConcurrentHashMap<>();
    private final List<JSONObject> feedback = new ArrayList<>();
    private final Random random = new Random();
    private String lastOrderId;
    /** Card opening fee (yuan) of product 24, the Pingdingshan bus card. */
    public volatile String cardFee = "0";
    /** The cloud-card SDK server of the same back end: it opens the bus cards and keeps their balances. */
    public final CloudCardServer sdk;

    public MetrolPayServer() throws Exception {
        sdk = new CloudCardServer(this);
    }

    // ---- calls of tests ----

    /** Sets an order (transferFlowNo of 000008, or the orderId of an Alipay order) paid. */
    public synchronized void setPaid(String orderId) {
        orders.put(orderId, true);
    }

    /** Whether an order is paid: the SDK server asks it before a recharge. */
    public boolean isPaid(String orderId) {
        return Boolean.TRUE.equals(orders.get(orderId));
    }

    public synchronized String lastOrderId() {
        return lastOrderId;
    }

    /** The SMS code the server last sent to a phone. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    public synchronized String customerId(String phone) {
        Customer c = byPhone.get(phone);
        return c == null ? null : c.customerId;
    }

    /** Binds a bank card of a customer, as pay_action_000006 does. */
    public synchronized void addBankCard(String phone, String accountNo) throws Exception {
        bind(byPhone.get(phone), accountNo, "30", "银联卡", phone);
    }

    public synchronized List<String> bankCards(String phone) {
        List<String> list = new ArrayList<>();
        for (JSONObject card : byPhone.get(phone).bankCards) {
            list.add(card.optString("accountNo") + ("1".equals(card.optString("mainCardFlag")) ? " main" : ""));
        }
        return list;
    }

    public synchronized boolean busCardLocked(String phone) {
        return byPhone.get(phone).busLocked;
    }

    public synchronized boolean qrCodeLocked(String phone) {
        return byPhone.get(phone).qrLocked;
    }

    /** Marks the Alipay withhold agreement of a customer signed, as the user does in the Alipay app. */
    public synchronized void setWithholdSigned(String phone) {
        byPhone.get(phone).withholdSigned = true;
    }

    public synchronized List<JSONObject> refunds(String phone) {
        return new ArrayList<>(byPhone.get(phone).refunds);
    }

    /** Adds a QR-code ride of a customer (transferStt 90 paid, 99 unpaid = arrears). */
    public synchronized void addQrTransfer(String phone, String amount, String transferStt, String rideTime) throws Exception {
        Customer c = byPhone.get(phone);
        c.qrTransfers.add(new JSONObject().put("transferStt", transferStt).put("rechargeFlag", "0")
                .put("accountNo", c.qrAccountNo).put("rideTime", rideTime).put("transferDate", rideTime)
                .put("orderFlowNo", "Q" + (c.qrTransfers.size() + 1)).put("bsnCode", "000402")
                .put("transferAmount", amount));
    }

    /** Opens a QR-code account for a registered customer. */
    public synchronized void openQrAccount(String phone, String qrAccountNo) {
        byPhone.get(phone).qrAccountNo = qrAccountNo;
    }

    public synchronized List<JSONObject> feedback() {
        return new ArrayList<>(feedback);
    }

    // ---- the server ----

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String reply;
        try {
            JSONObject req = new JSONObject(StubServer.body(exchange));
            String code = req.has("apiName") ? req.getString("apiName") : req.optString("tranCode");
            reply = answer(code, req).toString();
        } catch (Exception e) {
            reply = "{\"resp_code\":\"999999\",\"resp_msg\":\"" + e.toString().replace('"', '\'') + "\"}";
        }
        StubServer.reply(exchange, "application/json", reply);
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("resp_code", "000000").put("resp_msg", "交易成功");
    }

    private static JSONObject fail(String code, String msg) throws Exception {
        return new JSONObject().put("resp_code", code).put("resp_msg", msg);
    }

    private Customer customer(JSONObject req) {
        String id = req.optString("customerId");
        for (Customer c : byPhone.values()) {
            if (id.equals(c.customerId)) {
                return c;
            }
        }
        return null;
    }

    private JSONObject answer(String code, JSONObject req) throws Exception {
        switch (code) {
            case "pay_action_000001": {
                Customer c = byPhone.get(req.getString("checkValue"));
                return ok().put("totalNum", c != null && c.registered ? "1" : "0");
            }
            case "pay_action_000002": {
                Customer c = byPhone.get(req.getString("mobileNo"));
                if (c == null) {
                    c = new Customer();
                    c.phone = req.getString("mobileNo");
                    byPhone.put(c.phone, c);
                }
                if (c.registered) {
                    return fail("100002", "该手机号已注册");
                }
                c.registered = true;
                c.password = req.getString("password");
                c.customerId = String.format("86%018d", byPhone.size());
                c.accountNo = String.format("9100%012d", byPhone.size());
                return ok().put("customerId", c.customerId);
            }
            case "pay_action_000003": {
                Customer c = byPhone.get(req.getString("userId"));
                if (c == null || !c.registered) {
                    return fail("100003", "用户不存在");
                }
                if (!c.password.equals(req.getString("password"))) {
                    return fail("100003", "密码错误");
                }
                return ok().put("customerId", c.customerId);
            }
            case "pay_action_000015": {
                String sms = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(req.getString("mobileNo"), sms);
                return ok();
            }
            case "pay_action_000016":
                if (!req.getString("checkCode").equals(smsCodes.get(req.getString("mobileNo")))) {
                    return fail("100016", "验证码错误");
                }
                smsCodes.remove(req.getString("mobileNo"));
                return ok();
            case "pay_action_000017":
                return ok().put("iProductIdList", new JSONArray()
                        .put(new JSONObject().put("productID", "24").put("productAmt", cardFee)));
            case "api_union_order_query": {
                Boolean paid = orders.get(req.getString("orderId"));
                if (paid == null) {
                    return fail("100200", "订单不存在");
                }
                return ok().put("response_detail", new JSONObject().put("resp_state", paid ? "1" : "2"));
            }
            case "pay_action_000059":
                return ok().put("iQuestionTypeList", new JSONArray()
                        .put(new JSONObject().put("aprShowmsg", "充值问题").put("aprValue", "01"))
                        .put(new JSONObject().put("aprShowmsg", "乘车问题").put("aprValue", "02"))
                        .put(new JSONObject().put("aprShowmsg", "其他").put("aprValue", "99")));
        }
        Customer c = customer(req);
        if (c == null) {
            return fail("100001", "客户不存在");
        }
        switch (code) {
            case "pay_action_000005": {
                JSONArray list = new JSONArray().put(new JSONObject().put("recType", "03")
                        .put("accountNo", c.accountNo).put("userName", c.phone).put("totalBalance", c.balance));
                for (JSONObject card : c.bankCards) {
                    list.put(card);
                }
                String busCardNo = sdk.cardId(c.customerId);
                if (busCardNo != null) {
                    list.put(new JSONObject().put("accountType", "24").put("recType", "02").put("accountNo", busCardNo)
                            .put("totalBalance", String.format("%.2f", sdk.balance(c.customerId) / 100f)));
                }
                if (c.qrAccountNo != null) {
                    list.put(new JSONObject().put("accountType", "24").put("recType", "21")
                            .put("accountNo", c.qrAccountNo).put("bankcardSerialNo", "S" + c.qrAccountNo));
                }
                return ok().put("iUserBindAccountIcoll", list);
            }
            case "pay_action_000006": {
                for (JSONObject card : c.bankCards) {
                    if (card.getString("accountNo").equals(req.getString("accountNo"))) {
                        return fail("100006", "该卡已绑定");
                    }
                }
                bind(c, req.getString("accountNo"), req.getString("accountType"), req.getString("bankName"),
                        req.getString("userName"));
                return ok();
            }
            case "pay_action_000007": {
                JSONArray list = new JSONArray();
                int unpaid = 0;
                for (JSONObject t : c.qrTransfers) {
                    if (!req.has("transferStt") || req.getString("transferStt").equals(t.getString("transferStt"))) {
                        list.put(t);
                    }
                    if (t.getString("transferStt").equals("99")) {
                        unpaid += Math.round(Float.parseFloat(t.getString("transferAmount")) * 100);
                    }
                }
                int from = Integer.parseInt(req.optString("turnPageBeginPos", "1")) - 1;
                int count = Integer.parseInt(req.optString("turnPageShowNum", "20"));
                JSONArray page = new JSONArray();
                for (int i = from; i < Math.min(from + count, list.length()); i++) {
                    page.put(list.get(i));
                }
                return ok().put("iUserTransferIcoll", page).put("feeAmount", String.format("%.2f", unpaid / 100f));
            }
            case "pay_action_000008": {
                if (!hasBankCard(c, req.getString("payAccountNo"))) {
                    return fail("100008", "扣款卡未绑定");
                }
                return ok().put("transferFlowNo", newOrder("T" + System.nanoTime()));
            }
            case "pay_action_000011":
                if (!hasBankCard(c, req.getString("tranAccount"))) {
                    return fail("100011", "卡未绑定");
                }
                for (JSONObject card : c.bankCards) {
                    card.put("mainCardFlag", card.getString("accountNo").equals(req.getString("tranAccount")) ? "1" : "0");
                }
                return ok();
            case "pay_action_000025":
                for (int i = 0; i < c.bankCards.size(); i++) {
                    if (c.bankCards.get(i).getString("accountNo").equals(req.getString("accountNo"))) {
                        c.bankCards.remove(i);
                        return ok();
                    }
                }
                return fail("100025", "卡未绑定");
            case "pay_action_000058":
                feedback.add(req);
                return ok();
            case "pay_action_000074": {
                JSONArray list = new JSONArray();
                for (JSONObject refund : c.refunds) {
                    list.put(refund);
                }
                return ok().put("iRefundCardList", list);
            }
            case "pay_action_lock": {
                if (!req.has("qrAccountNo")) {
                    c.busLocked = "01".equals(req.getString("actionType"));
                } else {
                    c.qrLocked = "01".equals(req.getString("actionType"));
                }
                return ok();
            }
            case "pay_action_refund":
                c.refunds.add(new JSONObject().put("refundOrderId", req.getString("refundOrderId"))
                        .put("accountNo", req.getString("accountNo")).put("transferAmount", req.getString("refundTxnAmt"))
                        .put("tranStatus", "50").put("txnTime", req.getString("refundOrderId").substring(0, 14)));
                return ok();
            case "pay_action_card_status":
                return c.refunds.isEmpty() ? fail("100100", "无退卡记录") : ok().put("tranStatus",
                        c.refunds.get(0).getString("tranStatus")).put("bankCode", c.refunds.get(0).getString("accountNo"))
                        .put("transferAmount", c.refunds.get(0).getString("transferAmount"))
                        .put("txnTime", c.refunds.get(0).getString("txnTime"))
                        .put("hostTrxTime", c.refunds.get(0).getString("txnTime"));
            case "api_union_000017":
                newOrder(req.getString("orderId"));
                return ok().put("response_detail", new JSONObject().put("resp_state", "1")
                        .put("orderInfo", "out_trade_no=" + req.getString("orderId") + "&total_amount=" + req.getString("txnAmt")));
            case "api_union_000139":
                return ok().put("response_detail", new JSONObject().put("orderStr", "withhold_sign_" + c.customerId));
            case "api_union_000142":
                // the withhold agreement is signed in the Alipay app: a test's own call marks it
                return c.withholdSigned ? ok() : fail("100142", "未签约");
            default:
                return fail("999998", "未知交易 " + code);
        }
    }

    private static void bind(Customer c, String accountNo, String accountType, String bankName, String userName)
            throws Exception {
        c.bankCards.add(new JSONObject().put("accountType", accountType).put("recType", "01").put("accountNo", accountNo)
                .put("bankName", bankName).put("userName", userName).put("mainCardFlag", c.bankCards.isEmpty() ? "1" : "0"));
    }

    private static boolean hasBankCard(Customer c, String accountNo) throws Exception {
        for (JSONObject card : c.bankCards) {
            if (card.getString("accountNo").equals(accountNo)) {
                return true;
            }
        }
        return false;
    }

    private String newOrder(String orderId) {
        orders.put(orderId, false);
        lastOrderId = orderId;
        return orderId;
    }
}
