package com.melsaria.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.dalsavel.tsm.pds.dev.AppTestRunner;
import com.dalsavel.tsm.pds.stub.StubServer;
import com.melsaria.a.a.callback.DownloadResultListener;
import com.melsaria.a.a.download.DownloadResult;
import com.melsaria.a.a.download.HttpDownloadRequest;
import com.melsaria.a.a.util.DownloadCache;
import com.melsaria.http.action.ActionRequest;
import com.melsaria.http.action.ActionResponse;
import com.melsaria.http.bitmap.BitmapRequest;
import com.melsaria.http.bitmap.BitmapResponse;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** The HTTP library's requests through HttpConnector.sendRequest against the stand-in server. */
@RunWith(AppTestRunner.class)
public class HttpConnectorTest {
    private static final String HOST = "http://files.melsaria.example";
    private final Context context = RuntimeEnvironment.getApplication();
    private final AtomicInteger hits = new AtomicInteger();
    private StubServer server;
    private String posted;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start()
                .route("/api/query", ex -> {
                    posted = StubServer.body(ex);
                    StubServer.reply(ex, "application/json", "{\"code\":0,\"name\":\"bus\"}");
                })
                .route("/api/broken", ex -> StubServer.reply(ex, 500, "text/plain", "down".getBytes()))
                .route("/files/", ex -> {
                    hits.incrementAndGet();
                    StubServer.reply(ex, 200, "application/octet-stream", png());
                });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void actionRequestPostsBodyAndParsesJsonAnswer() throws Exception {
        ActionRequest request = new ActionRequest(HOST + "/api/query", "POST");
        request.setBody("{\"line\":\"3\"}");
        ActionResponse response = (ActionResponse) send(request);
        assertEquals(0, response.getStateCode());
        assertEquals("bus", ((JSONObject) response.getData()).getString("name"));
        assertEquals("{\"line\":\"3\"}", posted);
    }

    @Test
    public void serverErrorGivesFailureResponse() throws Exception {
        HttpResponse response = send(new ActionRequest(HOST + "/api/broken", "GET"));
        assertEquals(7, response.getStateCode());
    }

    @Test
    public void downloadSavesFileAndServesItsCachedPathNextTime() throws Exception {
        HttpDownloadRequest request = new HttpDownloadRequest(context, HOST + "/files/", dir("a"));
        request.setFileName("map.zip");
        DownloadResult result = (DownloadResult) send(request);
        assertEquals(0, result.getStateCode());
        assertArrayEquals(png(), Files.readAllBytes(new File(result.getFilePath()).toPath()));
        assertEquals(result.getFilePath(), DownloadCache.loadPath(context, HOST + "/files/map.zip"));

        // another saveDir, so the connector does not merge it into the first request while that
        // one is still leaving its queue
        HttpDownloadRequest again = new HttpDownloadRequest(context, HOST + "/files/", dir("b"));
        again.setFileName("map.zip");
        assertEquals(result.getFilePath(), ((DownloadResult) send(again)).getFilePath());
        assertEquals(1, hits.get());
    }

    @Test
    public void downloadOverALongerOldFileKeepsNoOldBytes() throws Exception {
        File old = new File(dir("c"), "map.zip");
        Files.write(old.toPath(), new byte[png().length + 100]);
        HttpDownloadRequest request = new HttpDownloadRequest(context, HOST + "/files/", dir("c"));
        request.setFileName("map.zip");
        assertEquals(0, send(request).getStateCode());
        assertArrayEquals(png(), Files.readAllBytes(old.toPath()));
    }

    @Test
    public void bitmapRequestDownloadsImageThenDecodesItFromDiskCache() throws Exception {
        BitmapRequest request = new BitmapRequest(context, HOST + "/files/", dir("a"));
        request.setFileName("logo.png");
        DownloadResult downloaded = (DownloadResult) send(request);
        assertEquals(0, downloaded.getStateCode());

        BitmapRequest again = new BitmapRequest(context, HOST + "/files/", dir("b"));
        again.setFileName("logo.png");
        HttpResponse cached = send(again);
        assertTrue(cached instanceof BitmapResponse);
        assertEquals(0, cached.getStateCode());
        assertTrue(cached.toString().endsWith(downloaded.getFilePath()));
        assertEquals(1, hits.get());
    }

    private HttpResponse send(HttpRequest request) throws InterruptedException {
        BlockingQueue<HttpResponse> answers = new ArrayBlockingQueue<>(1);
        request.setListener((DownloadResultListener) answers::add);
        HttpConnector.sendRequest(request);
        HttpResponse response = answers.poll(10, TimeUnit.SECONDS);
        assertTrue("no answer", response != null);
        return response;
    }

    private String dir(String name) {
        File dir = new File(context.getCacheDir(), name);
        dir.mkdirs();
        return dir.getPath();
    }

    private static byte[] png() {
        Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF2E7D32);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
