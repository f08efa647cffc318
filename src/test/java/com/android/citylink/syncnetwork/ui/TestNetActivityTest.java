package com.android.citylink.syncnetwork.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalsavel.tsm.pds.dev.AppTestRunner;
import com.dalsavel.tsm.pds.stub.StubServer;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

@RunWith(AppTestRunner.class)
public class TestNetActivityTest {

    private StubServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void soapFindUserNewIsAnswered() throws Exception {
        AtomicReference<String> action = new AtomicReference<>();
        AtomicReference<String> envelope = new AtomicReference<>();
        server = StubServer.start().route("/WebServices/AppServ.asmx", exchange -> {
            action.set(exchange.getRequestHeaders().getFirst("SOAPAction"));
            envelope.set(StubServer.body(exchange));
            String user = envelope.get().replaceAll("(?s).*<UserName>(.*)</UserName>.*", "$1");
            StubServer.reply(exchange, "text/xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                    + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                    + "<FindUserNewResponse xmlns=\"http://tempuri.org/\"><FindUserNewResult>found " + user
                    + "</FindUserNewResult></FindUserNewResponse></soap:Body></soap:Envelope>");
        });

        Robolectric.buildActivity(TestNetActivity.class).setup();

        long end = System.currentTimeMillis() + 30000;
        while (!logged("soap - found demo_user") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(logged("soap - found demo_user"));
        assertEquals("\"http://tempuri.org/FindUserNew\"", action.get());
        assertTrue(envelope.get(), envelope.get().contains("<FindUserNew xmlns=\"http://tempuri.org/\">"
                + "<UserName>demo_user</UserName><Password>PASSWORD_PLACEHOLDER</Password>"));
    }

    private static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("sync-network-")) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }
}
