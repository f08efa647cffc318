package a;

import java.io.IOException;
import android.util.Base64;

/**
 * Base64 解码
 */
public class a_2 {
    public byte[] a(String text) throws IOException {
        try {
            return Base64.decode(text, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }
}
