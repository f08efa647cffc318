package raltenex.yc.com.pingdingshanui;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;

import com.dalsavel.tsm.pds.stub.StubServer;

import java.io.IOException;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import raltenex.yc.com.pingdingshanui.activity.PutCardCircleActivity;
import raltenex.yc.com.pingdingshanui.activity.PutCardPayActivity;
import raltenex.yc.com.pingdingshanui.activity.PutCardRechargeActivity;
import raltenex.yc.com.pingdingshanui.activity.UnionSyneNorPayActivity;
import raltenex.yc.com.pingdingshanui.database.OrderDao;
import raltenex.yc.com.pingdingshanui.database.OrderInfo;
import raltenex.yc.com.pingdingshanui.stub.CardIsoDepShadow;
import raltenex.yc.com.pingdingshanui.stub.KfopServer;
import raltenex.yc.com.pingdingshanui.stub.PbocCard;
import raltenex.yc.com.pingdingshanui.stub.PayGateway;

/**
 * Drives the NFC recharge screens under Robolectric, as a user would, against the stand-in card
 * platform, payment gateway and card. Tests using it run with CardIsoDepShadow.
 */
public final class RechargeFlow {
    public final PayGateway gateway = new PayGateway();
    public final KfopServer platform = new KfopServer(gateway);
    private StubServer server;

    public void start() throws IOException {
        server = StubServer.start().route(KfopServer.PATH, platform).route(PayGateway.PATH, gateway);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
    }

    public void stop() {
        server.stop();
        CardIsoDepShadow.clear();
    }

    /** Opens the recharge screen as the home tab does and waits for its start-up checks. */
    public ActivityController<PutCardRechargeActivity> openRecharge() {
        ActivityController<PutCardRechargeActivity> screen = Robolectric.buildActivity(PutCardRechargeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PutCardRechargeActivity.class)
                        .putExtra("userId", "13800000000")).setup();
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        return screen;
    }

    /** Picks an amount and Alipay, submits, and comes back from the payment page; gives the screen opened next. */
    public Intent pay(Intent payScreen, int amountView, boolean userPays) {
        Activity pay = Robolectric.buildActivity(PutCardPayActivity.class, payScreen).setup().get();
        pay.findViewById(amountView).performClick();
        pay.findViewById(R.id.rb_paymode_alipay).performClick();
        pay.findViewById(R.id.btn_submit).performClick();
        Intent pageScreen = waitForStart(pay);
        Activity page = Robolectric.buildActivity(UnionSyneNorPayActivity.class, pageScreen).setup().get();
        if (userPays) {
            gateway.setPaid(platform.lastOrder().orderNo);
        }
        page.findViewById(R.id.tv_title_back).performClick();
        shadowOf(pay).receiveResult(pageScreen, shadowOf(page).getResultCode(), null);
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        return shadowOf(pay).getNextStartedActivity();
    }

    /** Taps the card on the load screen (taken off before the write if so told); gives the screen opened next. */
    public Intent load(Intent loadScreen, PbocCard card, boolean takenOffEarly) {
        ActivityController<PutCardCircleActivity> load = Robolectric.buildActivity(PutCardCircleActivity.class, loadScreen).setup();
        CardIsoDepShadow.tap(load, card);
        if (takenOffEarly) {
            CardIsoDepShadow.remove(card);
        }
        return waitForStart(load.get());
    }

    /** The card reaches the payment page paid, and is loaded: gives the screen opened after the load. */
    public Intent rechargeAndLoad(PbocCard card, int amountView) {
        ActivityController<PutCardRechargeActivity> recharge = openRecharge();
        CardIsoDepShadow.tap(recharge, card);
        return load(pay(waitForStart(recharge.get()), amountView, true), card, false);
    }

    public static String upflag(String orderSeq) {
        List<OrderInfo> orders = new OrderDao(RuntimeEnvironment.getApplication()).getOrdersByOrderseq(orderSeq);
        return orders.isEmpty() ? null : orders.get(0).getUpflag();
    }

    public static Intent waitForStart(Activity screen) {
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Runs the main looper until the condition holds (the screens' worker threads post to it). */
    public static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }
}
