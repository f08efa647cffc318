package com.melsaria.a.a.util;

import com.melsaria.http.action.ActionRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * String and stream helpers of the HTTP library.
 */
public class StreamUtils {
    
    private static final String TAG = StreamUtils.class.getSimpleName();
    
    /**
     * Reads the whole stream into memory. request must be non-null because getLimit is called on
     * it.
     */
    public static byte[] readResponseBytes(InputStream inputStream,
            HttpURLConnection connection, ActionRequest request) throws IOException {
        byte[] retBuffer = readBytes(inputStream);
        if (request.getLimit() != 200) {
            if (request.getLimit() == 300) {
            }
        }
        return retBuffer;
    }

    /** Null or empty. */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /** Equal texts, two nulls included. */
    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** Reads the stream to its end and closes it. */
    public static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }

    /** Reads the stream to its end as UTF-8 text. */
    public static String readString(InputStream in) throws IOException {
        return new String(readBytes(in), "UTF-8");
    }
}
