/*
 * Stand-in of the citybus servers (the six hosts of the citybus presenters, the update check's
 * info.txt and the network library's SOAP FindUserNew). Route it on a StubServer with
 * CitybusServer.routeOn(stub). It keeps accounts, SMS codes, balances, feedback, card-service
 * records, charge and refund records in memory and answers from them.
 */
package com.dalsavel.tsm.pds.citybus.stub;

import com.dalsavel.tsm.pds.stub.StubServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class CitybusServer implements HttpHandler {

    public static final String UNION = "/unionApp/unionAppWeb/user/";
    public static final String APP_APIS = "/api/AppApis/";
    public static final String INFO = "/pds/info.txt";
    public static final String PACKAGE = "/pds/citybus.apk";
    public static final String SOAP = "/WebServices/AppServ.asmx";

    /** One account; money in fen. */
    public static final class Account {
        public final String mobile;
        public String userName;
        public String pwdMd5;
        public String token;
        public long balance;
        public final List<JSONObject> charges = new ArrayList<>();
        public final List<JSONObject> refunds = new ArrayList<>();

        Account(String mobile, String userName, String pwdMd5) {
            this.mobile = mobile;
            this.userName = userName;
            this.pwdMd5 = pwdMd5;
        }
    }

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, List<JSONObject>> cardTrades = new HashMap<>();
    private final Map<String, Long> cardBalances = new HashMap<>();
    public final List<String> feedback = new ArrayList<>();
    public final List<String> actions = new ArrayList<>();
    /** Card applications (1), replacements (2) and loss reports (3), as serviceRecordlist rows. */
    public final List<JSONObject> serviceRecords = new ArrayList<>();
    private final Random random = new Random();
    private int serial = 1000;
    private int life360Setting = 1;
    private int loadPageImg = 1;
    private int versionCode = 1;

    public static CitybusServer routeOn(StubServer stub) {
        CitybusServer server = new CitybusServer();
        stub.route(UNION, server).route(APP_APIS, server).route(INFO, server).route(PACKAGE, server)
                .route(SOAP, server);
        return server;
    }

    public CitybusServer() {
        addAccount("13800000000", "demo_user", "abc123").balance = 5000;
        addCharge("13800000000", "3100000000000001", 2000, true);
        addCharge("13800000000", "3100000000000001", 1000, false);
    }

    // ---- state a test (or the start command) sets ----

    public synchronized Account addAccount(String mobile, String userName, String password) {
        Account account = new Account(mobile, userName, md5(password));
        accounts.put(mobile, account);
        return account;
    }

    public synchronized Account account(String mobile) {
        return accounts.get(mobile);
    }

    /** The last SMS code issued to the phone for the operation type. */
    public synchronized String smsCode(String mobile, String operType) {
        return smsCodes.get(mobile + "/" + operType);
    }

    /**
     * A recharge of the card paid by the account: a charge record (type 03); a success adds a
     * trade to the card (2008, newest first), a failure a refund record that may be claimed (type 01).
     */
    public synchronized void addCharge(String mobile, String cardNum, long fen, boolean success) {
        Account account = accounts.get(mobile);
        String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
        String order = String.valueOf(++serial);
        JSONObject charge = json("cardType", "普通卡", "chargeBalance", String.valueOf(fen),
                "chargeCardNum", cardNum, "tradeTime", time, "serialNum", order,
                "chargeResult", success ? "交易成功" : "交易失败", "payOrder", "P" + order);
        account.charges.add(charge);
        if (success) {
            long balance = cardBalances.containsKey(cardNum) ? cardBalances.get(cardNum) + fen : fen;
            cardBalances.put(cardNum, balance);
            trades(cardNum).add(0, json("time", time, "count", String.valueOf(fen),
                    "balance", String.valueOf(balance)));
        } else {
            account.refunds.add(json("appSerial", cardNum, "orderNumber", order, "refundTime", time,
                    "refundBalance", String.valueOf(fen), "refundState", "1",
                    "rechargeState", "交易失败", "payOrder", "P" + order));
        }
    }

    public synchronized void citySetting(int life360, int loadPage) {
        life360Setting = life360;
        loadPageImg = loadPage;
    }

    public synchronized void setVersionCode(int code) {
        versionCode = code;
    }

    // ---- dispatch ----

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith(UNION)) {
                reply(exchange, union(path.substring(UNION.length()), form(StubServer.body(exchange))));
            } else if (path.startsWith(APP_APIS)) {
                reply(exchange, appApis(path.substring(APP_APIS.length()), form(StubServer.body(exchange))));
            } else if (path.equals(INFO)) {
                StubServer.reply(exchange, "text/plain", info(exchange.getRequestHeaders().getFirst("Host")));
            } else if (path.equals(PACKAGE)) {
                StubServer.reply(exchange, 200, "application/vnd.android.package-archive", packageFile());
            } else if (path.equals(SOAP)) {
                StubServer.reply(exchange, "text/xml", findUserNew(StubServer.body(exchange)));
            } else {
                StubServer.reply(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static void reply(HttpExchange exchange, JSONObject body) throws IOException {
        if (body == null) {
            StubServer.reply(exchange, 404, "text/plain", new byte[0]);
        } else {
            StubServer.reply(exchange, "application/json", body.toString());
        }
    }

    // ---- unionApp (respStatus "0" = success) ----

    private synchronized JSONObject union(String action, Map<String, String> f) throws JSONException {
        switch (action) {
            case "appLogin.action": return login(f);
            case "appRegister.action": return register(f);
            case "appSendSmsMsg.action": return sendSms(f);
            case "appResetPwd.action": return resetPwd(f);
            case "appResetPwdByOldPwd.action": return changePwd(f);
            case "appFeedback.action": {
                if (byToken(f) == null) return expired();
                feedback.add(f.get("mobileNo") + ": " + f.get("feedbackContent"));
                return ok("反馈已提交");
            }
            case "appLogout.action": {
                Account a = byToken(f);
                if (a == null) return expired();
                a.token = null;
                return ok("已退出登录");
            }
            case "appGetBalance.action": {
                Account a = byToken(f);
                if (a == null) return expired();
                return ok("查询成功").put("balance", String.valueOf(a.balance)).put("reqCode", "1028");
            }
            case "appSetAction.action":
                actions.add(f.get("mobileNo") + ":" + f.get("actionType"));
                return ok("已记录");
            case "appInfo.action":
                return ok("查询成功").put("appVersion", "1.0").put("servicePhone", "0375-0000000");
            case "network.action":
                return ok("查询成功").put("listNetwork", new JSONArray()
                        .put(json("address", "平顶山市新华区建设路1号", "coordinate", "113.30,33.74",
                                "networkName", "建设路服务网点", "phone", "0375-0000001",
                                "serviceTime", "08:00-18:00", "businessType", "充值,办卡")));
            case "getChargeRecordList.action": return records(f);
            case "appRefund.action": return refund(f);
            case "cldTPServer.action": return cardService(f);
            default: return null;
        }
    }

    private JSONObject login(Map<String, String> f) throws JSONException {
        Account a = accounts.get(f.get("loginUser"));
        if (a == null) return fail("1", "用户不存在");
        if (!a.pwdMd5.equals(f.get("loginPwd"))) return fail("2", "密码错误");
        a.token = "T" + Long.toHexString(random.nextLong());
        return ok("登录成功").put("token", a.token).put("imageUrl", "").put("balance", String.valueOf(a.balance))
                .put("mobileNo", a.mobile).put("userName", a.userName);
    }

    private JSONObject sendSms(Map<String, String> f) throws JSONException {
        String mobile = f.get("mobileNo");
        String operType = f.get("operType");
        boolean known = accounts.containsKey(mobile);
        if ("0".equals(operType) && known) return fail("3", "该手机号已注册");
        if (!"0".equals(operType) && !known) return fail("1", "用户不存在");
        smsCodes.put(mobile + "/" + operType, String.format(Locale.ROOT, "%06d", random.nextInt(1000000)));
        return ok("验证码已发送");
    }

    /** True when the code is the one issued to the phone for the type; it is used up then. */
    private boolean takeCode(String mobile, String operType, String code) {
        String key = mobile + "/" + operType;
        if (code == null || !code.equals(smsCodes.get(key))) return false;
        smsCodes.remove(key);
        return true;
    }

    private JSONObject register(Map<String, String> f) throws JSONException {
        String mobile = f.get("mobileNo");
        if (accounts.containsKey(mobile)) return fail("3", "该手机号已注册");
        if (!takeCode(mobile, "0", f.get("vertifyCode"))) return fail("4", "验证码错误");
        Account a = new Account(mobile, mobile, f.get("loginPwd"));
        a.token = "T" + Long.toHexString(random.nextLong());
        accounts.put(mobile, a);
        return ok("注册成功").put("token", a.token);
    }

    private JSONObject resetPwd(Map<String, String> f) throws JSONException {
        Account a = accounts.get(f.get("mobileNo"));
        if (a == null) return fail("1", "用户不存在");
        if (!takeCode(a.mobile, f.get("operType"), f.get("vertifyCode"))) return fail("4", "验证码错误");
        a.pwdMd5 = f.get("newLoginPwd");
        a.token = null;
        return ok("密码已重置");
    }

    private JSONObject changePwd(Map<String, String> f) throws JSONException {
        Account a = byToken(f);
        if (a == null) return expired();
        if (!a.pwdMd5.equals(f.get("oldLoginPwd"))) return fail("2", "原密码错误");
        a.pwdMd5 = f.get("newLoginPwd");
        a.token = null;
        return ok("密码已修改");
    }

    /** type 01: refund records (tklist), type 03: charge records (chargelist); 10 a page. */
    private JSONObject records(Map<String, String> f) throws JSONException {
        Account a = accounts.get(f.get("mobileNo"));
        if (a == null) return fail("1", "用户不存在");
        boolean refunds = "01".equals(f.get("type"));
        List<JSONObject> all = refunds ? a.refunds : a.charges;
        return page(ok("查询成功"), refunds ? "tklist" : "chargelist", all, f.get("page"));
    }

    private static JSONObject page(JSONObject reply, String key, List<JSONObject> all, String page)
            throws JSONException {
        int p = Math.max(1, parseInt(page));
        JSONArray list = new JSONArray();
        for (int i = (p - 1) * 10; i < Math.min(all.size(), p * 10); i++) {
            list.put(all.get(i));
        }
        return reply.put("totalNum", String.valueOf(all.size())).put(key, list);
    }

    private JSONObject refund(Map<String, String> f) throws JSONException {
        Account a = byToken(f);
        if (a == null) return expired();
        for (JSONObject r : a.refunds) {
            if (r.getString("orderNumber").equals(f.get("serial"))) {
                if (!"1".equals(r.getString("refundState"))) return fail("5", "该订单不可退款");
                if (!r.getString("refundBalance").equals(f.get("refundFee"))) return fail("6", "退款金额不符");
                r.put("refundState", "2");
                return ok("退款申请已受理");
            }
        }
        return fail("7", "订单不存在");
    }

    private JSONObject cardService(Map<String, String> f) throws JSONException {
        String mobile = f.get("userMobile");
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        switch (String.valueOf(f.get("reqCode"))) {
            case "2001": {
                String s = String.valueOf(++serial);
                serviceRecords.add(json("cardType", f.get("cardType"), "pName", f.get("pName"), "pNo", f.get("pNo"),
                        "serial", s, "time", time, "serviceType", "1", "status", "0", "userMobile", mobile));
                return ok("申请已提交").put("serial", s);
            }
            case "2002": {
                if (findService(f.get("pNo"), "1") == null) return fail("8", "未找到该证件办理的卡");
                serviceRecords.add(json("cardType", "1", "pName", findService(f.get("pNo"), "1").getString("pName"),
                        "pNo", f.get("pNo"), "serial", String.valueOf(++serial), "time", time,
                        "serviceType", "2", "status", "0", "userMobile", mobile));
                return ok("补卡申请已提交");
            }
            case "2003": {
                if (!takeCode(mobile, "5", f.get("vertifyCode"))) return fail("4", "验证码错误");
                serviceRecords.add(json("cardType", "1", "pName", f.get("pName"), "pNo", f.get("pNo"),
                        "serial", String.valueOf(++serial), "time", time, "serviceType", "3", "status", "0",
                        "userMobile", mobile));
                return ok("挂失成功");
            }
            case "2005":
            case "2006": {
                JSONArray list = new JSONArray();
                for (JSONObject r : serviceRecords) {
                    boolean loss = "3".equals(r.getString("serviceType"));
                    if (r.getString("userMobile").equals(mobile) && loss == "2006".equals(f.get("reqCode"))) {
                        list.put(r);
                    }
                }
                return ok("查询成功").put("serviceRecordlist", list);
            }
            case "2008":
                return page(ok("查询成功"), "cardRecordlist", trades(f.get("cardNum")), f.get("page"));
            default:
                return fail("9", "未知请求");
        }
    }

    private JSONObject findService(String pNo, String serviceType) throws JSONException {
        for (JSONObject r : serviceRecords) {
            if (r.getString("pNo").equals(pNo) && r.getString("serviceType").equals(serviceType)) return r;
        }
        return null;
    }

    private List<JSONObject> trades(String cardNum) {
        if (!cardTrades.containsKey(cardNum)) cardTrades.put(cardNum, new ArrayList<JSONObject>());
        return cardTrades.get(cardNum);
    }

    private Account byToken(Map<String, String> f) {
        String token = f.get("token");
        for (Account a : accounts.values()) {
            if (token != null && token.equals(a.token)) return a;
        }
        return null;
    }

    private static JSONObject ok(String msg) {
        return json("respStatus", "0", "respMsg", msg);
    }

    private static JSONObject fail(String status, String msg) {
        return json("respStatus", status, "respMsg", msg);
    }

    private static JSONObject expired() {
        return fail("10", "登录已失效，请重新登录");
    }

    // ---- /api/AppApis (success/message/data) ----

    private static final String PIC = "http://pds.manager.busapp.example/Upload/";

    private synchronized JSONObject appApis(String api, Map<String, String> f) throws JSONException {
        String type = String.valueOf(f.get("Type"));
        JSONArray data = new JSONArray();
        switch (api) {
            case "BannerList": {
                int n = "0".equals(type) ? 3 : "1".equals(type) ? 2 : 0;
                if (n == 0) return answer(false, "类型错误", null);
                for (int i = 1; i <= n; i++) {
                    data.put(json("PIC_URL", PIC + "banner" + type + "_" + i + ".jpg",
                            "CONTENT_URL", "http://pds.manager.busapp.example/Page/" + type + "/" + i + "?p=CLD_Platform",
                            "SHOWTYPE_Name", i == 1 ? "链接" : "图片"));
                }
                return answer(true, "获取成功", data);
            }
            case "AdvertList": {
                int n = "before".equals(type) ? 1 : "index_middle".equals(type) ? 2 : 0;
                if (n == 0) return answer(false, "类型错误", null);
                for (int i = 1; i <= n; i++) {
                    data.put(json("AD_PICTURE", PIC + type + "_" + i + ".jpg",
                            "AD_URL", "http://pds.manager.busapp.example/advert/" + type + "/" + i + "?p=CLD_Platform&Id=7"));
                }
                return answer(true, "获取成功", data);
            }
            case "NewsList":
                return news(parseInt(f.get("Page")), parseInt(f.get("PageSize")));
            case "LoadCitySetting":
                return answer(true, "获取成功", null).put("data", new JSONObject()
                        .put("Life360Setting", life360Setting).put("LoadPageImg", loadPageImg));
            default:
                return null;
        }
    }

    /** 12 news items; paging values are numbers; StartItemIndex/EndItemIndex are 1-based. */
    private static JSONObject news(int page, int size) throws JSONException {
        int total = 12;
        if (page < 1 || size < 1) return answer(false, "分页参数错误", null);
        int start = (page - 1) * size + 1;
        int end = Math.min(total, page * size);
        JSONArray list = new JSONArray();
        for (int i = start; i <= end; i++) {
            list.put(json("ISSUE_DATE", String.format(Locale.ROOT, "2024-01-%02d", i), "NEWS_ID", String.valueOf(i),
                    "SOURCE", "平顶山公交", "TITLE", "公交新闻 " + i, "TITLE_PICTURE", PIC + "news" + i + ".jpg",
                    "DetailURL", "http://pds.manager.busapp.example/news/" + i));
        }
        JSONObject data = new JSONObject().put("PageCount", (total + size - 1) / size).put("PageSize", size)
                .put("AllRecordCount", total).put("StartItemIndex", start).put("EndItemIndex", end)
                .put("DataList", list);
        return answer(true, "获取成功", null).put("data", data);
    }

    private static JSONObject answer(boolean success, String message, JSONArray data) throws JSONException {
        JSONObject o = new JSONObject().put("success", success).put("message", message);
        return data == null ? o : o.put("data", data);
    }

    // ---- update check ----

    private synchronized String info(String host) throws JSONException {
        JSONObject data = new JSONObject().put("versionCode", String.valueOf(versionCode))
                .put("versionName", "1." + (versionCode - 1)).put("APPName", "citybus.apk")
                .put("APPPath", "http://" + host + PACKAGE).put("isForce", "1").put("isAutoInstall", true)
                .put("tel", "").put("city", "").put("phoneModel", "")
                .put("UpdateInfo", new JSONArray().put(new JSONObject().put("updateContent", "版本 " + versionCode)));
        return new JSONObject().put("data", data).toString();
    }

    /** A small zip standing for the package. */
    private synchronized byte[] packageFile() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("README"));
            zip.write(("citybus stand-in package, version " + versionCode).getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    // ---- SOAP FindUserNew (the network library's demo screen) ----

    private synchronized String findUserNew(String envelope) throws JSONException {
        String user = element(envelope, "UserName");
        String password = element(envelope, "Password");
        Account found = null;
        for (Account a : accounts.values()) {
            if (a.mobile.equals(user) || a.userName.equals(user)) found = a;
        }
        JSONObject result = found == null ? fail("1", "用户不存在")
                : !found.pwdMd5.equals(md5(password)) ? fail("2", "密码错误")
                : ok("查询成功").put("mobileNo", found.mobile).put("userName", found.userName);
        String text = result.toString().replace("&", "&amp;").replace("<", "&lt;");
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<FindUserNewResponse xmlns=\"http://tempuri.org/\"><FindUserNewResult>" + text
                + "</FindUserNewResult></FindUserNewResponse></soap:Body></soap:Envelope>";
    }

    private static String element(String xml, String name) {
        Matcher m = Pattern.compile("<(?:\\w+:)?" + name + "[^>]*>([^<]*)</").matcher(xml);
        return m.find() ? m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&") : "";
    }

    // ---- helpers ----

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> map = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static JSONObject json(Object... keyValues) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < keyValues.length; i += 2) {
                o.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String md5(String value) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
