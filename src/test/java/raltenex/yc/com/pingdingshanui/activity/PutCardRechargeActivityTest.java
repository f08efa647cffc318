package raltenex.yc.com.pingdingshanui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static raltenex.yc.com.pingdingshanui.RechargeFlow.upflag;
import static raltenex.yc.com.pingdingshanui.RechargeFlow.waitForStart;
import static raltenex.yc.com.pingdingshanui.RechargeFlow.waitUntil;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.dalsavel.tsm.pds.dev.AppTestRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import raltenex.yc.com.pingdingshanui.R;
import raltenex.yc.com.pingdingshanui.RechargeFlow;
import raltenex.yc.com.pingdingshanui.database.OrderDao;
import raltenex.yc.com.pingdingshanui.stub.CardIsoDepShadow;
import raltenex.yc.com.pingdingshanui.stub.KfopServer;
import raltenex.yc.com.pingdingshanui.stub.PbocCard;

/** Recharge (card check, pending order), payment and load of the card, through the screens. */
@RunWith(AppTestRunner.class)
@Config(shadows = CardIsoDepShadow.class)
public class PutCardRechargeActivityTest {
    private final RechargeFlow flow = new RechargeFlow();
    private final PbocCard card = new PbocCard("01294950", "0215", "0000123", 500);

    @Before
    public void start() throws Exception {
        flow.start();
    }

    @After
    public void stop() {
        flow.stop();
    }

    @Test
    public void paidRechargeOf20YuanLoadsTheCardAndIsConfirmed() {
        Intent done = flow.rechargeAndLoad(card, R.id.tv_money_twenty);

        assertEquals(PutCardCirleTrueActivtiy.class.getName(), done.getComponent().getClassName());
        assertEquals(2500, card.balance());
        KfopServer.Order order = flow.platform.lastOrder();
        assertEquals("1", upflag(order.orderSeq));
        Robolectric.buildActivity(PutCardCirleTrueActivtiy.class, done).setup();
        waitUntil(() -> "2".equals(upflag(order.orderSeq)));
        assertTrue(order.done);
    }

    @Test
    public void leavingTheSuccessScreenBeforeTheConfirmationArrivesKeepsOneConfirmedOrder() throws Exception {
        Intent done = flow.rechargeAndLoad(card, R.id.tv_money_twenty);
        KfopServer.Order order = flow.platform.lastOrder();
        PutCardCirleTrueActivtiy success = Robolectric.buildActivity(PutCardCirleTrueActivtiy.class, done).create().get();
        for (int i = 0; i < 400 && !order.done; i++) {
            Thread.sleep(25);
        }
        success.findViewById(R.id.btn_submit).performClick();

        waitUntil(() -> "2".equals(upflag(order.orderSeq)));
        assertEquals(1, new OrderDao(success).getOrdersByOrderseq(order.orderSeq).size());
    }

    @Test
    public void unpaidOrderIsNotLoadedAndIsOfferedOncePaid() {
        ActivityController<PutCardRechargeActivity> recharge = flow.openRecharge();
        CardIsoDepShadow.tap(recharge, card);
        Intent pay = waitForStart(recharge.get());
        assertEquals(PutCardPayActivity.class.getName(), pay.getComponent().getClassName());

        assertNull(flow.pay(pay, R.id.tv_money_fifty, false));
        KfopServer.Order order = flow.platform.lastOrder();
        assertNull(upflag(order.orderSeq));

        flow.gateway.setPaid(order.orderNo);
        recharge = flow.openRecharge();
        CardIsoDepShadow.tap(recharge, card);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent load = waitForStart(recharge.get());
        assertEquals(PutCardCircleActivity.class.getName(), load.getComponent().getClassName());
        flow.load(load, card, false);
        assertEquals(5500, card.balance());
    }

    @Test
    public void cardOfAnotherCityIsRefused() {
        ActivityController<PutCardRechargeActivity> recharge = flow.openRecharge();
        CardIsoDepShadow.tap(recharge, new PbocCard("01234560", "0215", "0000999", 500));

        assertEquals("此卡片非支持卡片", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(recharge.get()).peekNextStartedActivity());
    }

    @Test
    public void failedLoadOpensTheFailureScreenAndRetryLoads() {
        ActivityController<PutCardRechargeActivity> recharge = flow.openRecharge();
        CardIsoDepShadow.tap(recharge, card);
        Intent load = flow.pay(waitForStart(recharge.get()), R.id.tv_money_thirty, true);

        Intent failed = flow.load(load, card, true);
        assertEquals(PutCardCirleFalseActivtiy.class.getName(), failed.getComponent().getClassName());
        assertEquals(500, card.balance());

        PutCardCirleFalseActivtiy failure = Robolectric.buildActivity(PutCardCirleFalseActivtiy.class, failed).setup().get();
        failure.findViewById(R.id.btn_tocircle).performClick();
        Intent done = flow.load(shadowOf(failure).getNextStartedActivity(), card, false);
        assertEquals(PutCardCirleTrueActivtiy.class.getName(), done.getComponent().getClassName());
        assertEquals(3500, card.balance());
    }
}
