package com.android.citylink.syncnetwork.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.citylink.syncnetwork.utilstool.NetErrorCode;
import com.android.citylink.syncnetwork.utilstool.SendPackPair;
import com.dalsavel.tsm.pds.dev.AppTestRunner;
import com.dalsavel.tsm.pds.stub.StubServer;

import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class ISyncNetManagerImplTest {

    private static final String URL = "https://www.busapp.example/unionApp/unionAppWeb/user/appLogin.action";

    private StubServer server;
    private ISyncNetManager manager;
    /** Replies that came back to the UI thread, by request id. */
    private final Map<String, SyncNetResponse> replies = new ConcurrentHashMap<>();
    /** Held by the handler until released: keeps both dispatchers busy. */
    private final CountDownLatch release = new CountDownLatch(1);

    @Before
    public void setUp() throws Exception {
        server = StubServer.start().route("/unionApp/", exchange -> {
            try {
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            String user = URLDecoder.decode(StubServer.body(exchange).replaceAll(".*loginUser=([^&]*).*", "$1"), "UTF-8");
            StubServer.reply(exchange, "application/json", "{\"respStatus\":\"0\",\"respMsg\":\"" + user + "\"}");
        });
        manager = ISyncNetManagerImpl.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        release.countDown();
        server.stop();
    }

    @Test
    public void postReachesServerAndComesBackToCallback() {
        release.countDown();
        send("1001", SyncNetRequest.Method.HTTPS, "张三");
        awaitReplies(1);
        assertEquals("{\"respStatus\":\"0\",\"respMsg\":\"张三\"}", replies.get("1001").getResponseResult());
        assertEquals(200, replies.get("1001").getmStatusCode());
    }

    @Test
    public void requestsQueuedBehindBusyDispatchersAllComeBack() {
        for (int i = 0; i < 4; i++) {
            send("q" + i, SyncNetRequest.Method.HTTPS, "user" + i);
        }
        release.countDown();
        awaitReplies(4);
        for (int i = 0; i < 4; i++) {
            assertEquals("{\"respStatus\":\"0\",\"respMsg\":\"user" + i + "\"}", replies.get("q" + i).getResponseResult());
        }
    }

    @Test
    public void serverAwayGivesNullBodyAndErrorCode() {
        server.stop();
        send("away-https", SyncNetRequest.Method.HTTPS, "a");
        send("away-post", SyncNetRequest.Method.POST, "b");
        awaitReplies(2);
        assertNull(replies.get("away-https").getResponseResult());
        assertEquals(NetErrorCode.ErrorStatus.EXCEPTION, replies.get("away-https").getmStatusCode());
        assertNull(replies.get("away-post").getResponseResult());
        assertEquals(NetErrorCode.ErrorStatus.IOEXCEPTION, replies.get("away-post").getmStatusCode());
    }

    @Test
    public void longReplyWithoutLengthComesBackWhole() {
        release.countDown();
        char[] text = new char[70000];
        Arrays.fill(text, 'x');
        final String body = new String(text);
        server.route("/unionApp/long", exchange -> {
            StubServer.body(exchange);
            exchange.sendResponseHeaders(200, 0); // no length: chunked
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body.getBytes(StandardCharsets.UTF_8));
            }
        });
        send("https://www.busapp.example/unionApp/long", "long", SyncNetRequest.Method.HTTPS, "a");
        awaitReplies(1);
        assertEquals(body.length(), replies.get("long").getResponseResult().length());
    }

    private void send(String requestId, int method, String user) {
        send(URL, requestId, method, user);
    }

    private void send(String url, String requestId, int method, String user) {
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("loginUser", user));
        params.add(new BasicNameValuePair("reqCode", requestId));
        SendPackPair request = new SendPackPair(url, new INetCallBack() {
            @Override
            public void ResponseNetResultUI(SyncNetResponse response) {
                replies.put(response.getmRequestId(), response);
            }

            @Override
            public Object syncNetPerformPack(String uri, int spareCode) {
                return null;
            }

            @Override
            public Object syncNetPerformUnpack(String result, String requestId, int spareCode) {
                manager.removeRequestPack(requestId);
                return null;
            }
        }, requestId, 0);
        request.setmMethods(method);
        request.setmList(params);
        manager.RequestSendpack(request);
    }

    private void awaitReplies(int count) {
        long end = System.currentTimeMillis() + 30000;
        while (replies.size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertEquals(count, replies.size());
    }
}
