/*
 * Sends a request string as an HTTP or HTTPS POST to one endpoint fixed at construction.
 * postString returns the response text, while postForBytes downloads a binary body, checks it
 * against a two-byte CRC trailer, then uncompresses it and reports errors and progress through a
 * CardCallback. Both methods open a new connection for each call with the same settings: output
 * and input enabled, caching off, the shared connect and read timeouts, and for HTTPS the hostname
 * check defined at the bottom. The endpoint is whatever ServerSetting.apply returns for the
 * constructor's URL, and each request first checks it for emptiness.
 */
package com.evmetix.library;

import android.content.Context;
import android.text.TextUtils;

import com.dalsavel.tsm.pds.citybus.ServerSetting;

import com.evmetix.library.callback.CardCallback;
import com.evmetix.library.model.CRC16;
import com.evmetix.library.model.ZipUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class NetController {
    private final String tag = NetController.class.getSimpleName();
    private Context context;
    private String url;
    /**
     * Shared by every instance and applied separately to connecting and to each read, so a request
     * may wait up to 30 s to connect and up to 30 s again on any single read.
     */
    private static int timeoutMillis = 30000;

    /**
     * Protected, so instances are created only within this package or by subclasses; the URL goes
     * through ServerSetting.apply once here and is not re-evaluated per request.
     */
    protected NetController(Context context, String url) {
        this.context = context;
        this.url = ServerSetting.apply(url);
    }

    // 连接网络-POST请求，返回字符串
    protected String postString(String json) {
        // Returns the response body, or "" when the URL is malformed or any I/O step throws, so an
        // empty body and a failure give the same value.
        PrintWriter printWriter = null;
        BufferedReader bufferedReader = null;
        HttpURLConnection httpURLConnection = null;
        String result = "";

        // An empty URL is only logged and execution continues; new URL("") then throws
        // MalformedURLException, so the method still returns "".
        if (TextUtils.isEmpty(url)) {
            CardUtils.print("ERROR：未初始化环境");
        }

        CardUtils.print("请求参数====" + json);
        CardUtils.print("请求url====" + url);

        try {
            URL realUrl = new URL(url);
            // The protocol is compared case-insensitively; only https connections get the
            // hostnameVerifier below, while plain http uses the connection as opened.
            if (realUrl.getProtocol().toLowerCase().equals("https")) {
                httpURLConnection = (HttpsURLConnection) realUrl.openConnection();
                ((HttpsURLConnection) httpURLConnection).setHostnameVerifier(hostnameVerifier);
            } else {
                httpURLConnection = (HttpURLConnection) realUrl.openConnection();
            }
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setRequestMethod("POST");

            httpURLConnection.setConnectTimeout(timeoutMillis);
            httpURLConnection.setReadTimeout(timeoutMillis);

            httpURLConnection.connect();

            // PrintWriter encodes the body with the platform default charset, whereas the reply
            // below is decoded as UTF-8.
            printWriter = new PrintWriter(httpURLConnection.getOutputStream());
            printWriter.write(json);
//    flush输出流的缓冲
            printWriter.flush();

            // getResponseCode blocks until the server replies; a non-200 status is only logged and
            // the body is still read, but for 4xx/5xx statuses HttpURLConnection.getInputStream
            // throws IOException, which leaves result empty.
            int response = httpURLConnection.getResponseCode();

            if (response != HttpURLConnection.HTTP_OK) {
                CardUtils.print(" Error===" + response);
            } else {
                CardUtils.print("Post Success!");
            }
            bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream(), "utf-8"));
            String line;
            // readLine strips line terminators and the lines are joined with nothing between them,
            // so a body of the two lines "a" and "b" comes back as "ab".
            while ((line = bufferedReader.readLine()) != null) {
                result += line;
            }

            CardUtils.print("返回数据====" + result);
            CardUtils.printLog("请求返回数据:" + result);
        } catch (MalformedURLException e) {
            CardUtils.print("MalformedURLException====" + e.toString());
            CardUtils.printLog(e.getMessage());
            CardUtils.printException(e);
        } catch (IOException e1) {
            CardUtils.print("IOException====" + e1.toString());
            CardUtils.printLog(e1.getMessage());
            CardUtils.printException(e1);
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e2) {
                    CardUtils.printException(e2);
                }
            }
            if (printWriter != null) {
                printWriter.close();
            }
            if (httpURLConnection != null) {
                try {
                    httpURLConnection.disconnect();
                } catch (Exception e) {
                    CardUtils.printException(e);
                }
            }
        }
        return result;
    }

    /**
     * 连接网络-使用CALLBACK
     *
     * @param json 请求参数
     */
    protected byte[] postForBytes(String json, CardCallback callback) {
        // Returns the uncompressed payload, or null otherwise; errors reach callback.onError and
        // progress reaches callback.onProcess, both called synchronously on the calling thread.
        // Null is also returned when the declared body length is below 1.
        PrintWriter printWriter = null;
        BufferedReader bufferedReader = null;
        HttpURLConnection httpURLConnection = null;
        // An empty URL is reported to the callback and no request is made; control falls through
        // to the final return null.
        if (TextUtils.isEmpty(url)) {
            CardUtils.print("ERROR：未初始化环境");
            callback.onError(CloudError.ERR_PARAMS_EMPTY, "未初始化环境(01)");
        } else {
            CardUtils.print("请求参数====" + json);
            CardUtils.print("请求url====" + url);
            try {
                URL realUrl = new URL(url);
                if (realUrl.getProtocol().toLowerCase().equals("https")) {
                    httpURLConnection = (HttpsURLConnection) realUrl.openConnection();
                    ((HttpsURLConnection) httpURLConnection).setHostnameVerifier(hostnameVerifier);
                } else {
                    httpURLConnection = (HttpURLConnection) realUrl.openConnection();
                }
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);
                httpURLConnection.setUseCaches(false);
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setConnectTimeout(timeoutMillis);
                httpURLConnection.setReadTimeout(timeoutMillis);
                httpURLConnection.connect();
                printWriter = new PrintWriter(httpURLConnection.getOutputStream());
                printWriter.write(json);
                printWriter.flush();
                int response = httpURLConnection.getResponseCode();
                // Any status other than 200 is reported as an error and the body is not read.
                if (response != HttpURLConnection.HTTP_OK) {
                    CardUtils.print("Error===" + response);
                    callback.onError(CloudError.ERR_PARAMS_EMPTY, "未初始化环境(04)");
                } else {
                    CardUtils.print("Post Success!");
                    BufferedInputStream in = new BufferedInputStream(httpURLConnection.getInputStream());
                    // getContentLength returns -1 when the server sends no Content-Length, and
                    // values below 1 skip the read; the buffer is sized from this header, so the
                    // body is expected to be exactly this long.
                    int totalLen = httpURLConnection.getContentLength();
                    CardUtils.print("API totalLen===" + totalLen);
                    if (totalLen >= 1) {
                        byte[] fResult = new byte[totalLen];
                        // Reads one byte per iteration until end of stream and reports i/totalLen
                        // after storing each byte; for totalLen 4 the reports are 0, 0.25, 0.5,
                        // 0.75, then 1.0 after the loop.
                        for (int i = 0; ; i++) {
                            int temp = in.read();
                            if (temp == -1) {
                                break;
                            }
                            fResult[i] = (byte) temp;
                            callback.onProcess((float) i / (float) totalLen, "正在下载卡数据");
                        }
                        callback.onProcess(1.0F, "正在下载卡数据");
                        CardUtils.print("原始数据:" + CardUtils.toHexString(fResult));
                        // 检验完整性
                        byte[] temp = new byte[2];
                        // The last two bytes are the checksum trailer and the rest is the payload:
                        // for a 10-byte body, bytes 0–7 go to data and bytes 8–9 go to temp.
                        System.arraycopy(fResult, fResult.length - 2, temp, 0, 2);
                        byte[] data = new byte[fResult.length - 2];
                        System.arraycopy(fResult, 0, data, 0, data.length);
                        int crc = CRC16.calcCrc16(data);
                        short b = CardUtils.byteToShort(temp);
                        // The CRC16.calcCrc16 result is narrowed to short before the comparison,
                        // so only its low 16 bits must equal the trailer as decoded by
                        // CardUtils.byteToShort.
                        if ((short) crc != b) {// crc校验错误
                            CardUtils.print("CRC校验错误====" + CardUtils.toHexString(temp) + "::" + CardUtils.toHexString(CardUtils.intToByteArray(crc)));
                            CardUtils.print("CRC校验错误====" + crc + " : " + b);
                            // A mismatch reports ERR_AUTH and returns null without attempting
                            // decompression.
                            callback.onError(CloudError.ERR_AUTH, "下载数据不合法");
                            return null;
                        }
                        // The checksum covers the compressed bytes, and ZipUtil decompresses them
                        // only after it matches.
                        return ZipUtil.uncompressBytes(data);
                    }
                }
            } catch (MalformedURLException e) {
                CardUtils.print("MalformedURLException====" + e.toString());
                CardUtils.printException(e);
                callback.onError(CloudError.ERR_GATEWAY, "未初始化环境(02)");
            } catch (IOException e1) {
                CardUtils.print("IOException====" + e1.toString());
                CardUtils.printException(e1);
                callback.onError(CloudError.ERR_GATEWAY, "未初始化环境(03)");
            } finally {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e2) {
                        CardUtils.printException(e2);
                    }
                }
                if (printWriter != null) {
                    printWriter.close();
                }
                if (httpURLConnection != null) {
                    try {
                        httpURLConnection.disconnect();
                    } catch (Exception e) {
                        CardUtils.printException(e);
                    }
                }
            }
        }
        return null;
    }

    // 使用系统默认的主机名校验
    static final HostnameVerifier hostnameVerifier = new HostnameVerifier() {
        @Override
        public boolean verify(String hostName, SSLSession session) {
            // The default verifier is looked up on each verification, so a later
            // HttpsURLConnection.setDefaultHostnameVerifier call applies to checks made after it.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostName, session);
        }
    };
}
