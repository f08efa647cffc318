/*
 * Stand-in of the cloud-card SDK server (/api/service), a handler of StubServer.
 */
package com.evmetix.library.stub;

import android.util.Base64;

import com.dalsavel.tsm.pds.stub.StubServer;
import com.evmetix.library.model.CRC16;
import com.evmetix.library.utils.DesUtils;
import com.evmetix.library.utils.HexUtils;
import com.synenor.metrolpay.stub.MetrolPayServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.bouncycastle.asn1.pkcs.CertificationRequest;
import org.bouncycastle.x509.X509V1CertificateGenerator;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.security.auth.x500.X500Principal;

/**
 * Stand-in of the cloud-card SDK server (CloudCard.URL, path /api/service): form-encoded POSTs
 * routed by api_name, JSON replies {resp_code, resp_msg, auth_token, response_detail}; the card
 * download is binary: GZIP of the card image (3DES under the request's random key, layout in
 * {@link CardOs}) plus a CRC16 trailer. It keeps users (by user name = customer id), their cloud
 * card (id, balance in fen, purchase key), its transactions and their QR-code accounts. One RSA
 * key pair serves as the public key for the random keys (PbKey) and as the CA key of the
 * certificates. It is the SDK server of a business server ({@link MetrolPayServer#sdk}): a recharge is
 * taken only for an order number that business server holds as paid. Route it with
 * {@code stubServer.route(CloudCardServer.PATH, metrolPayServer.sdk)}.
 */
public class CloudCardServer implements HttpHandler {
    public static final String PATH = "/api/service";

    static class User {
        String name, userId, token, cardId, qrAccountNo, uid, terKey;
        int balance;
        byte[] key;
        final List<JSONObject> transactions = new ArrayList<>();
    }

    private final Map<String, User> users = new HashMap<>();
    private final KeyPair rsa;
    private final SecureRandom random = new SecureRandom();
    private final MetrolPayServer business;

    public CloudCardServer(MetrolPayServer business) throws Exception {
        this.business = business;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        rsa = generator.generateKeyPair();
    }

    /** The id of a user's card, or null. */
    public synchronized String cardId(String userName) {
        User user = users.get(userName);
        return user == null ? null : user.cardId;
    }

    /** The balance (fen) the server holds for a user's card, or -1. */
    public synchronized int balance(String userName) {
        User user = users.get(userName);
        return user == null || user.cardId == null ? -1 : user.balance;
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : StubServer.body(exchange).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        try {
            Object reply = answer(form);
            if (reply instanceof byte[])
                StubServer.reply(exchange, 200, "application/octet-stream", (byte[]) reply);
            else
                StubServer.reply(exchange, "application/json", reply.toString());
        } catch (Exception e) {
            StubServer.reply(exchange, "application/json", fail("9999", e.toString()));
        }
    }

    private String ok(User user, JSONObject detail) throws Exception {
        return new JSONObject().put("resp_code", "000000").put("resp_msg", "success")
                .put("auth_token", user == null ? "" : user.token).put("response_detail", detail).toString();
    }

    private String fail(String code, String msg) {
        try {
            return new JSONObject().put("resp_code", code).put("resp_msg", msg).toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return HexUtils.byte2hexString(b);
    }

    private byte[] rsaDecrypt(byte[] cipherText) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
        return cipher.doFinal(cipherText);
    }

    /** The random key of a card request: RSA-decrypted randKey, checked against randKeyChk. */
    private byte[] randKey(Map<String, String> form) throws Exception {
        byte[] key = rsaDecrypt(HexUtils.hexString2byte(form.get("randKey")));
        String check = HexUtils.byte2hexString(DesUtils.encryptBy3DesEcb(new byte[8], key));
        return check.equals(form.get("randKeyChk")) ? key : null;
    }

    private Object answer(Map<String, String> form) throws Exception {
        String api = String.valueOf(form.get("api_name"));
        if (api.equals("cloud_init")) {
            User user = users.get(form.get("user_name"));
            if (user == null) {
                user = new User();
                user.name = form.get("user_name");
                user.userId = String.format("U%07d", users.size() + 1);
                user.token = hex(10);
                users.put(user.name, user);
            }
            return ok(user, new JSONObject().put("user_id", user.userId));
        }
        if (api.equals("qrcode_rsakey")) {
            String key = Base64.encodeToString(rsa.getPublic().getEncoded(), Base64.NO_WRAP);
            return ok(null, new JSONObject().put("len", key.length()).put("key", key).put("checkValue", ""));
        }
        if (api.equals("qrcode_open_account") || api.startsWith("cloud_") && api.endsWith("code_certAndkey"))
            return qrcode(api, form);
        User user = null;
        for (User u : users.values()) {
            if (u.userId.equals(form.get("user_id")) || u.token.equals(form.get("auth_token")))
                user = u;
        }
        if (user == null)
            return fail("0002", "unknown user");
        switch (api) {
            case "cloud_ca": {
                byte[] p10 = Base64.decode(form.get("cert_p10"), Base64.DEFAULT);
                byte[] spki = CertificationRequest.getInstance(p10).getCertificationRequestInfo()
                        .getSubjectPublicKeyInfo().getEncoded();
                X509V1CertificateGenerator generator = new X509V1CertificateGenerator();
                generator.setSerialNumber(BigInteger.valueOf(System.nanoTime()));
                generator.setIssuerDN(new X500Principal("CN=Cloud Card CA,O=CARDCORP"));
                generator.setSubjectDN(new X500Principal(form.get("cert_object")));
                generator.setNotBefore(new Date(System.currentTimeMillis() - 60000L));
                generator.setNotAfter(new Date(System.currentTimeMillis() + 365L * 86400000L));
                generator.setPublicKey(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(spki)));
                generator.setSignatureAlgorithm("SHA1WithRSA");
                String cert = Base64.encodeToString(generator.generate(rsa.getPrivate()).getEncoded(), Base64.NO_WRAP);
                return ok(user, new JSONObject().put("cert_p7", cert));
            }
            case "cloud_card_rsakey":
                return ok(user, new JSONObject().put("PbKey",
                        Base64.encodeToString(rsa.getPublic().getEncoded(), Base64.NO_WRAP)));
            case "cloud_product_info":
                return ok(user, new JSONObject().put("result_list", new JSONArray()
                        .put(new JSONObject().put("card_type", "0001").put("card_code", "0009"))));
            case "cloud_open_account":
                if (!"0001".equals(form.get("card_type")) || !"0009".equals(form.get("card_code")))
                    return fail("0100", "no such card product");
                if (randKey(form) == null)
                    return fail("0003", "random key check failed");
                if (user.cardId == null) {
                    user.cardId = "3100" + String.format("%012d", Long.parseLong(user.userId.substring(1)));
                    user.key = HexUtils.hexString2byte(hex(16));
                }
                return ok(user, new JSONObject().put("card_id", user.cardId));
        }
        if (user.cardId == null || !user.cardId.equals(form.get("card_id")))
            return fail("0100", "no such card");
        switch (api) {
            case "cloud_card_download": {
                byte[] key = randKey(form);
                if (key == null)
                    return fail("0003", "random key check failed");
                byte[] image = ByteBuffer.allocate(48).put(HexUtils.hexString2byte(user.cardId)).putInt(user.balance)
                        .put(user.key).put(user.token.getBytes("US-ASCII")).array();
                ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                    gzip.write(DesUtils.encryptBy3DesEcb(image, key));
                }
                int crc = CRC16.calcCrc16(zipped.toByteArray());
                zipped.write(crc >> 8);
                zipped.write(crc);
                return zipped.toByteArray();
            }
            case "cloud_consume": {
                byte[] records = Base64.decode(URLDecoder.decode(form.get("transFile"), "UTF-8"), Base64.DEFAULT);
                for (int i = 0; i + CardOs.RECORD_LENGTH <= records.length; i += CardOs.RECORD_LENGTH) {
                    int amount = ByteBuffer.wrap(records, i + 2, 4).getInt();
                    user.balance -= amount;
                    user.transactions.add(0, new JSONObject().put("TRANS_AMOUNT", String.valueOf(amount))
                            .put("TRADE_TYPE", "0600")
                            .put("TRADE_DATETIME", HexUtils.byte2hexString(Arrays.copyOfRange(records, i + 13, i + 20)))
                            .put("TRADE_NO", HexUtils.byte2hexString(Arrays.copyOfRange(records, i, i + 13))));
                }
                return ok(user, new JSONObject());
            }
            case "cloud_recharge": {
                JSONObject info = new JSONObject(form.get("transInfo"));
                if (!business.isPaid(info.optString("orderNo")))
                    return fail("0200", "order not paid");
                int amount = Integer.parseInt(info.getString("transAmount"));
                user.balance += amount;
                user.transactions.add(0, new JSONObject().put("TRANS_AMOUNT", String.valueOf(amount))
                        .put("TRADE_TYPE", info.optString("transType", "0201"))
                        .put("TRADE_DATETIME", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()))
                        .put("TRADE_NO", info.optString("orderNo")));
                return ok(user, new JSONObject());
            }
            case "cloud_record": {
                int count = Integer.parseInt(form.get("count"));
                int from = Integer.parseInt(form.get("page")) * count;
                JSONArray list = new JSONArray();
                for (int i = from; i < Math.min(from + count, user.transactions.size()); i++)
                    list.put(user.transactions.get(i));
                return ok(user, new JSONObject().put("result_list", list));
            }
            default:
                return fail("0001", "unknown api " + api);
        }
    }

    /** QR-code account opening and its certificate + terminal key (old type: plain, new type: under the random key). */
    private Object qrcode(String api, Map<String, String> form) throws Exception {
        User user = users.get(form.get("customerId"));
        if (user == null)
            return fail("0002", "unknown user");
        if (api.equals("qrcode_open_account")) {
            if (user.qrAccountNo == null) {
                user.qrAccountNo = "6200" + String.format("%016d", Long.parseLong(user.userId.substring(1)));
                user.uid = hex(8);
                user.terKey = hex(16);
            }
            return ok(user, new JSONObject().put("accountNo", user.qrAccountNo).put("uid", user.uid));
        }
        if (user.uid == null || !user.uid.equals(form.get("uid")))
            return fail("0100", "no QR-code account");
        long now = System.currentTimeMillis() / 1000;
        // version | 0000 | uiId | uid | start | end (hex seconds) | scope + reserved | account no
        String cert = "020000" + "0000" + form.get("card_code") + user.uid + String.format("%08X%08X", now, now + 30 * 86400)
                + String.format("%-22s", form.get("scope")).replace(' ', '0') + user.qrAccountNo;
        if (form.get("randomCipher") == null)
            return ok(user, new JSONObject().put("cert", cert).put("terKey", user.terKey));
        byte[] randomKey = rsaDecrypt(Base64.decode(form.get("randomCipher"), Base64.DEFAULT));
        byte[] terKey = HexUtils.hexString2byte(user.terKey);
        return ok(user, new JSONObject().put("cert", cert)
                .put("userSubKey", HexUtils.byte2hexString(DesUtils.encryptBy3DesEcb(terKey, randomKey)))
                .put("checkValue", HexUtils.byte2hexString(DesUtils.encryptBy3DesEcb(new byte[16], terKey)).substring(0, 16))
                .put("acckey", hex(16)));
    }
}
