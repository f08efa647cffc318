/*
 * Packs request parameters for the server and unpacks its replies. encodeServerReq turns key/value
 * pairs into a flat JSON object and passes it through DES3Utils.encryptMode and Base64 to form p.
 * It signs that Base64 text with HMAC-MD5 under Config.appsecret and returns p, Config.appkey and
 * sign as a map. decodeServerResp runs the reverse chain: URL decode, Base64 decode,
 * DES3Utils.decryptMode, then a String in the platform default charset.
 */
package com.synenor.metrolpay.pci.metrol.Utils;

import android.util.Base64;
import android.util.Pair;

import com.synenor.metrolpay.pci.metrol.config.Config;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetparamsHelper {

    public byte[] desEncrypt(String jsonstr) {

        // getBytes() uses the platform default charset, so the bytes encrypted depend on that
        // default.
        byte[] encrypted = DES3Utils.encryptMode(jsonstr.getBytes());
        return encrypted;
    }

    public String base64Encrypt(byte[] encrypted) {
        String contentForNet = Base64.encodeToString(encrypted, Base64.NO_WRAP);
        return contentForNet;
    }

    public byte[] base64Decode(String encodestr) {
        byte[] desdecodeStr = null;
        try {
            // On malformed Base64 the exception is printed and null is returned to the caller.
            desdecodeStr = Base64.decode(encodestr, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return desdecodeStr;

    }

    public String hMacMd5Encode(String content) {
        return HMacMD5.getHmacMd5Str(Config.appsecret, content);
    }

    public byte[] desDecode(byte[] byteWaitDecrypto) {

        byte[] resultStr = DES3Utils.decryptMode(byteWaitDecrypto);
        return resultStr;
    }

    public String json2PValue(String jsonPstr) {
        return base64Encrypt(desEncrypt(jsonPstr));
    }

    /**
     * 对输入的字符串做HMAC-MD5签名,返回("sign", 签名)
     */
    public Pair<String, String> getSignPair(String plainStr) {
        String md5plainteger = hMacMd5Encode(plainStr);
        return new Pair<String, String>("sign", md5plainteger);
    }


    /**
     * Writes every value as a JSON string in list order, e.g. [(a,1),(b,2)] gives
     * {"a":"1","b":"2"}; duplicate keys are written twice.
     */
    public String GenerateSimpleJson(List<Pair<String, String>> mkvPair) {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        for (Pair<String, String> kv : mkvPair) {
            sb.append("\"" + escapeJson(kv.first) + "\":\"");
            sb.append(escapeJson(kv.second) + "\",");
        }
        // Each pair ends with a comma, so the last comma is always the trailing one; an empty list
        // has none and yields {}.
        int lastComma = sb.lastIndexOf(",");
        if (lastComma >= 0) {
            sb.replace(lastComma, sb.length(), "");
        }
        sb.append("}");
        return sb.toString();
    }

    // 转义JSON字符串中的反斜杠和双引号
    private static String escapeJson(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled before quotes are escaped, so the backslash put in front of a
        // quote is not doubled again; a null value comes out as the text null inside quotes.
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    public String urlEncode(String decodeStr) {
        String encodeStr = null;
        try {
            encodeStr = URLEncoder.encode(decodeStr, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encodeStr;
    }

    public String urlDecode(String encodeStr) {
        String decodeStr = null;
        try {
            decodeStr = URLDecoder.decode(encodeStr, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

        }
        return decodeStr;
    }

    //底层的请求参数，将p、appkey和签名拼接

    public Map<String, String> getReqMapParamsWithAppkey(String pvalue, String sign) {
        Map<String, String> map = new HashMap();
        map.put("p", pvalue);
        map.put("appkey", Config.appkey);
        map.put("sign", sign);
        return map;
    }


    //生成p和签名
    public Pair<String, String> getPAndSignPair(List<Pair<String, String>> parakvPairList) {
        String pvalue = json2PValue(GenerateSimpleJson(parakvPairList));
        // The signature covers the Base64 p text, not the plain JSON.
        String sign = hMacMd5Encode(pvalue);
        return Pair.create(pvalue, sign);

    }


    public String getTimestamp() {
        Date curdate = new Date();
        String unixTimestamp = String.valueOf(curdate.getTime());
        // Dropping the last three digits turns milliseconds into whole seconds, e.g. 1234567890123
        // becomes 1234567890.
        String timestamp = unixTimestamp.substring(0, unixTimestamp.length() - 3);
        return timestamp;
    }

    public Map<String, String> encodeServerReq(List<Pair<String, String>> parakvPairList) {
        Pair<String, String> pAndSign = getPAndSignPair(parakvPairList);

        return getReqMapParamsWithAppkey(pAndSign.first, pAndSign.second);
    }

    public String decodeServerResp(String encodeStr) {
        String decodeStr = new String(desDecode(base64Decode(urlDecode(encodeStr))));

        return decodeStr;

    }


}
