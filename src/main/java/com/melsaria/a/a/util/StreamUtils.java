package com.melsaria.a.a.util;

import com.melsaria.http.action.ActionRequest;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class StreamUtils {
    
    private static final String TAG = StreamUtils.class.getSimpleName();
    
    /**
     * Reads the whole stream into memory. request must be non-null because getLimit is called on
     * it.
     */
    public static byte[] readResponseBytes(InputStream inputStream,
            HttpURLConnection connection, ActionRequest request) throws IOException {
        byte[] retBuffer = StreamUtils2.readBytes(inputStream);
        if (request.getLimit() != 200) {
            if (request.getLimit() == 300) {
            }
        }
        return retBuffer;
    }
}
