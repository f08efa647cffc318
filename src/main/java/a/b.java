package a;

import android.util.Base64;

/**
 * Base64 编码
 */
public class b {
    public String a(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
