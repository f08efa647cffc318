package com.dalsavel.tsm.pds.citybus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.dalsavel.tsm.pds.citybus.stub.CitybusServer;
import com.dalsavel.tsm.pds.citybus.utils.SharedCache;
import com.dalsavel.tsm.pds.stub.StubServer;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * What the citybus screen tests share: the stand-in server (routed on a StubServer), a cleared
 * cache, waiting for replies, and the screens an action opens.
 */
abstract class UiTestSupport {
    static final String PHONE = "13900000001";
    static final String PASSWORD = "pw1234";

    StubServer stub;
    CitybusServer server;
    SharedCache cache;

    @Before
    public void startServer() throws Exception {
        stub = StubServer.start();
        server = CitybusServer.routeOn(stub);
        server.addAccount(PHONE, "li", PASSWORD).balance = 1234;
        cache = SharedCache.getInstance(RuntimeEnvironment.getApplication());
        cache.clearAll();
    }

    @After
    public void stopServer() {
        stub.stop();
    }

    static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** Lets a finished screen be destroyed, as the system does. */
    static void destroy(ActivityController<?> controller) {
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper (replies of the network threads land there) until the condition holds. */
    static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    static void untilToast(String text) throws Exception {
        until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The next screen started by the app, checked against the expected class. */
    static Intent next(Class<? extends Activity> expected) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
