package com.synenor.metrolpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.cardemulation.CardEmulation;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalsavel.tsm.pds.stub.StubServer;
import com.evmetix.library.stub.CardOs;
import com.evmetix.library.stub.CloudCardServer;
import com.synenor.metrolpay.pci.metrol.activity.BindCardResultActivity;
import com.synenor.metrolpay.pci.metrol.service.HceService;
import com.synenor.metrolpay.stub.MetrolPayServer;
import com.tordano.metrol.activity.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCardEmulation;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Base of the metro-pay screen tests: a phone with NFC and HCE (HceService the default payment
 * service), the card OS stand-in, and the stand-in server with the cloud-card SDK server and the
 * metro-pay business server.
 */
public abstract class MetrolScreens {
    protected static final String PHONE = "13912345678";
    protected StubServer server;
    protected CloudCardServer sdk;
    protected MetrolPayServer metrol;
    protected Application app;

    @Before
    public void startServers() throws Exception {
        CardOs.reset();
        metrol = new MetrolPayServer();
        sdk = metrol.sdk;
        server = StubServer.start().route(CloudCardServer.PATH, sdk).route(MetrolPayServer.PATH, metrol);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION, true);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        ShadowCardEmulation.setDefaultServiceForCategory(
                new ComponentName(app, HceService.class.getCanonicalName()), CardEmulation.CATEGORY_PAYMENT);
    }

    @After
    public void stopServers() {
        server.stop();
    }

    /**
     * Runs the main looper, its clock going on with real time, until the condition holds (answers
     * come from the server threads; polls wait on the clock).
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /**
     * Lets the screens' delayed messages (polls, timers) of the next {@code millis} run, then the
     * answers they asked the servers for.
     */
    protected static void later(long millis) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Starts the screen that {@code from} asked for, which must be {@code screen}. */
    protected static <T extends Activity> T next(Activity from, Class<T> screen) throws Exception {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return start(screen, intent);
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Clicks the view showing this text (a button or row of the layout). */
    protected static void click(Activity screen, String label) {
        android.view.View view = find(screen.getWindow().getDecorView(), label);
        assertNotNull(label, view);
        assertTrue(label, view.performClick());
    }

    private static android.view.View find(android.view.View view, String label) {
        if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.view.View found = find(group.getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static Dialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return dialog;
    }

    /** Opens the cloud card home for the phone, which registers it; returns once it is logged in. */
    protected SplashActivity register() throws Exception {
        SplashActivity home = start(SplashActivity.class, new Intent().putExtra("userId", PHONE));
        waitFor(home::isLoggedIn);
        return home;
    }

    /**
     * First open of the cloud card home: it registers the phone, then a tap on the empty card, the
     * agreement and the confirm button open the cloud card. Returns the home screen.
     */
    protected SplashActivity openCloudCard() throws Exception {
        SplashActivity home = register();
        acceptOpening(home);
        BindCardResultActivity result = next(home, BindCardResultActivity.class);
        waitFor(() -> text(result, R.id.tv_result).equals("开卡成功"));
        return home;
    }

    /** Taps the empty card of the home and confirms the agreement of the opening. */
    protected static void acceptOpening(SplashActivity home) {
        home.findViewById(R.id.imageView1).performClick();
        Dialog agreement = latestDialog();
        ((CheckBox) agreement.findViewById(R.id.cb_xieyi)).setChecked(true);
        agreement.findViewById(R.id.btn_confirm).performClick();
    }
}
