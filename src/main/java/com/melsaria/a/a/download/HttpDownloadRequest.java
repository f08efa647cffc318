/*
 * Downloads one URL into saveDir/fileName and records the result in DownloadCache. The constructor
 * gives the base request no URL. getCachedResponse either returns a finished DownloadResult for a
 * still-complete cached file or sets the URL from url2. parseResponse then streams the body into
 * the file, reports progress per chunk and saves a cache entry under urlKey, which setFileName
 * must have completed beforehand.
 */
package com.melsaria.a.a.download;

import android.content.Context;

import com.melsaria.a.a.util.DownloadCache;
import com.melsaria.a.a.util.StreamUtils;
import com.melsaria.common.log.Logger;
import com.melsaria.http.HttpHelper;
import com.melsaria.http.HttpRequest;
import com.melsaria.http.HttpResponse;
import com.melsaria.http.HttpWorkerThread;
import com.melsaria.http.bitmap.BitmapRequest;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;

import javax.net.ssl.SSLException;

/**
 * description : 下载基类
 */
public class HttpDownloadRequest extends HttpRequest {
    /**
     * 支持下载的文件
     */
    public static final String[] SUPPORTED_EXTENSIONS = {
            "zip", "jpg", "png", "apk"
    };

    /**
     * Directory and source URL; the constructor maps null to empty text, so isValid rejects both
     * cases alike.
     */
    private final String saveDir;
    private final String url2;
    private final String subPath;

    /**
     * Cache key: url2 followed by every name passed to setFileName.
     */
    protected String urlKey;
    protected Context context;
    private final String TAG = "HttpDownloadRequest";
    protected long contentLength = -1;
    private String filePath;
    private String fileName;


    public HttpDownloadRequest(Context context, String url2, String saveDir) {
        super(null, "GET");
        this.context = context;
        this.saveDir = saveDir == null? "":saveDir;
        this.url2 = url2 == null? "":url2;
        this.subPath = "";
        this.urlKey = this.url2;

    }

    public String getSubPath() {
        return subPath;
    }

    public String getSaveDir() {
        return saveDir;
    }

    public String getUrl2() {
        return url2;
    }

    @Override
    public boolean isValid() {
        if (StreamUtils.isEmpty(this.url2)) {
            Logger.error(TAG, "httpFrame \u4e0b\u8f7d\u5730\u5740\u4e0d\u80fd\u4e3a\u7a7a");
            return false;
        }
        if (StreamUtils.isEmpty(this.saveDir)) {
            Logger.error(TAG, "httpFrame \u4e0b\u8f7d\u5b8c\u6210\u540e\u7684\u4fdd\u5b58\u5730\u5740\u4e0d\u80fd\u4e3a\u7a7a");
            return false;
        }
        return true;
    }

    @Override
    public Object getBody() {
        return null;
    }

    @Override
    public int getType() {
        return 2;
    }


    @Override
    public HttpResponse createResponse(int requestType, HttpRequest request) {
        return new DownloadResult(requestType, request);
    }

    /**
     * BitmapRequest subclasses skip the lookup and always download. Other requests first ask
     * DownloadCache, which returns a path only when the file on disk still has its recorded size.
     */
    @Override
    public HttpResponse getCachedResponse() {
        // only look for existing file if the request is NOT a bitmap download
        if (this instanceof BitmapRequest == false) {
            String localPath;
            localPath = DownloadCache.loadPath(this.context, urlKey);
            if (localPath != null) {
                Logger.info(TAG, "httpFrame  threadName:" + Thread.currentThread().getName() + " \u5df2\u7ecf\u627e\u5230\u672c\u5730\u8def\u5f84\u7684\u6587\u4ef6\u65e0\u9700\u4e0b\u8f7d");
                return new DownloadResult(0, this, localPath);
            }
        }

        // Only a URL with a protocol is installed, and subPath is final and empty, so the URL ends
        // up as url2 itself.
        if (HttpHelper.hasProtocol(url2)) {

            if (this.subPath != null && this.subPath.length() > 0) {
                setUrl(url2 + "/" + subPath);
            }
            else {
                setUrl(url2);
            }
        }


        return null;
    }


    @Override
    public HttpResponse parseResponse(HttpURLConnection connection) throws Exception {
        InputStream input = connection.getInputStream();

        this.contentLength = connection.getContentLength();
        // One hundredth of the length, clamped to 10 KB..100 KB. For example, 5,000,000 bytes
        // gives 50,000, 100 MB gives 102,400, and an unknown length of -1 gives 0 and so 10,240.
        int bufferSize = (int) (this.contentLength / 100);
        if (bufferSize > 1024 * 100) {
            bufferSize = 1024 * 100;
        }
        else if (bufferSize < 1024 * 10) {
            bufferSize = 1024 * 10;
        }
        byte[] buffer = new byte[bufferSize];
        connection.getResponseCode();


        filePath = saveDir + File.separator + fileName;     //获的保存地址
        File file = new File(filePath);
        RandomAccessFile raf = null;

        try {
            file.createNewFile();
            raf = new RandomAccessFile(file, "rw");
            // Truncates any earlier file of that name so each download starts from byte 0.
            raf.setLength(0);
            long totalSize = 0;

            raf.seek(totalSize);

            // 写入文件
            int len;
            while ((len = input.read(buffer)) != -1) {

                totalSize += len;
                raf.write(buffer, 0, len);
                // Progress goes out after every chunk, with the running total and the reported
                // length.
                HttpWorkerThread.dispatchProgress(this, totalSize, contentLength);
            }
            // Checked only when the length is known; a short body becomes an error, so no cache
            // entry is written for it.
            if (contentLength >= 0 && totalSize < contentLength) {
                throw new IOException("incomplete download: " + totalSize + "/" + contentLength);
            }


            //下载结果保存
            DownloadResult result = new DownloadResult(0, this, filePath);
            // The entry records the file's current size, so a later loadPath accepts it only while
            // the file keeps that size.
            DownloadCache.saveEntry(context, urlKey, new DownloadCache.CacheEntry(filePath));

            return result;
        } catch (SocketTimeoutException e) {
            throw new Exception("\u8fde\u63a5TimeOut");
        }
        catch (SSLException e) {
            throw new Exception("\u7f51\u7edc\u65ad\u5f00\u4e86\uff1f");
        } catch (Exception e) {
            // Remaining failures, the incomplete-download IOException included, leave as a plain
            // Exception whose message names only the cause's class.
            throw new Exception("\u4e0b\u8f7d\u5931\u8d25   \u51fa\u9519:" + e.getClass().getSimpleName());
        }
        finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    @Override
    public void onComplete(boolean succeed) {
    }


    @Override
    public void configureConnection(HttpURLConnection connection) {

    }

    @Override
    public boolean equals(Object o) {

        // Equality ignores fileName and urlKey, so requests for the same URL and directory but
        // different file names compare equal.
        if (o instanceof HttpDownloadRequest) {
            HttpDownloadRequest req = (HttpDownloadRequest) o;
            if (url2.equals(req.getUrl2()) && subPath.equals(req.getSubPath()) && saveDir.equals(req.getSaveDir())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each call appends to urlKey, so call it once; two calls would key the cache on url2 plus
     * both names.
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
        this.urlKey += fileName;
    }
}
