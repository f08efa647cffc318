/*
 * Builds a SHA-256 request signature. sortParams orders the form by key, and joinParams joins the
 * non-empty pairs as key=value separated by "&". buildSign appends "&key=" and the secret, then
 * hashes the whole string into lowercase hex.
 */
package raltenex.yc.com.pingdingshanui.security;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

public class SignUtils {

    /**
     * Hashes the string's bytes in the platform default charset and returns 64 lowercase hex
     * characters, or null if SHA-256 is unavailable.
     */
    public static String sha256Hex(String text) {
        String sign = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(text.getBytes());
            sign = toHex(digest.digest());
        }catch (NoSuchAlgorithmException e) {
        }
        return sign;
    }

    private static String toHex(byte[] data) {
        StringBuilder builder = new StringBuilder();
        String subHex;
        for (int i = 0; i < data.length; i++) {
            // Masking with 0xFF turns negative bytes into 0 to 255, and single digits get a
            // leading zero. For example, 0x0A becomes "0a" and -1 becomes "ff".
            subHex = Integer.toHexString(data[i] & 0xFF);
            if (subHex.length() == 1) {
                builder.append("0");
            }
            builder.append(subHex);
        }
        return builder.toString();
    }

    /**
     * 计算签名
     *
     * @param paramsKey 签名密钥
     * @param params
     *            待签名的表单(不含sign号)
     */
    public static String buildSign(String paramsKey, Map<String, String> params) {
        // params must hold at least one entry, because sortParams returns null for an empty or
        // null map.
        String params_no_hash = SignUtils.joinParams(SignUtils.sortParams(params));
        System.out.println("验签的字段：" + params_no_hash);
        StringBuilder signBuilder = new StringBuilder(params_no_hash);
        String sign = null;
        // An empty or null key skips hashing, and the method returns null.
        if (!"".equals(paramsKey) && paramsKey != null) {
            signBuilder.append("&key=").append(paramsKey);
            sign = SignUtils.sha256Hex(signBuilder.toString());
        }
        return sign;

    }

    /**
     * 将待签名的表单转换成string
     */
    public static String joinParams(Map<String, String> params) {

        StringBuffer buffer = new StringBuffer();
        int i = 0;
        // The counter i decides whether to prefix "&". A skipped empty value undoes its increment,
        // so {a=1, b="", c=3} joins to "a=1&c=3".
        for (Map.Entry<String, String> entry : params.entrySet()) {
            i++;
            String key = entry.getKey();
            String value = entry.getValue();
            if ("sign".equals(key) || value == null || "".equals(value)) {
                // sign和空值不加入计算
                if (!("sign".equals(key))) {
                    i--;
                }
                continue;
            }
            if (i == 1) {
                buffer.append(key + "=" + value);
            } else {
                buffer.append("&" + key + "=" + value);
            }

        }
        return buffer.toString();
    }

    /**
     * 按键名排序待签名的表单，表单为空时返回null
     */
    public static Map<String, String> sortParams(Map<String, String> params) {
        // Otherwise it copies the map into a TreeMap ordered by String.compareTo, which puts
        // upper-case keys before lower-case ones, for example "B" before "a".
        if (params == null || params.isEmpty()) {
            return null;
        }
        Map<String, String> sortMap = new TreeMap<String, String>(
                new Comparator<String>() {
                    @Override
                    public int compare(String o1, String o2) {
                        return compareKeys(o1, o2);
                    }

                    public int compareKeys(String key1, String key2) {
                        return key1.compareTo(key2);
                    }
                });
        sortMap.putAll(params);
        return sortMap;
    }

}
