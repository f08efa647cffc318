package com.synenor.metrolpay.pci.metrol.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.dalsavel.tsm.pds.dev.AppTestRunner;
import com.evmetix.library.callback.CardCallback;
import com.evmetix.library.CloudError;
import com.evmetix.library.model.Card;
import com.evmetix.library.utils.HexUtils;
import com.synenor.metrolpay.MetrolScreens;
import com.synenor.metrolpay.R;
import com.synenor.metrolpay.pci.metrol.GlobalAppliction;
import com.synenor.metrolpay.pci.metrol.service.HceService;
import com.synenor.metrolpay.pci.metrol.service.JDService;
import com.synenor.metrolpay.pci.metrol.service.ProcessService;
import com.tordano.metrol.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.concurrent.atomic.AtomicBoolean;

/** A bus reader pays with the cloud card through HceService; the bills list it. */
@RunWith(AppTestRunner.class)
public class BillTest extends MetrolScreens {

    /** Tops the card up through the SDK by an order the business server holds as paid (the recharge screens are RechargeTest's). */
    private void recharge(String cardId, String fen) throws Exception {
        metrol.setPaid(fen);
        Card card = new Card();
        card.setId(cardId);
        card.setCardType("0001");
        card.setCardCode("0009");
        AtomicBoolean done = new AtomicBoolean();
        GlobalAppliction.instance.getCloudCard().rechargeCard(card,
                "{\"transType\":\"0201\",\"orderNo\":\"" + fen + "\",\"transAmount\":\"" + fen + "\"}", new CardCallback() {
                    @Override public void onSuccess(Card c) { done.set(true); }
                    @Override public void onProcess(float progress, String message) { }
                    @Override public void onFinished() { }
                    @Override public void onError(CloudError error, String message) { }
                });
        waitFor(done::get);
    }

    private static byte[] apdu(String hex) {
        return HexUtils.hexString2byte(hex);
    }

    @Test
    public void readerPaymentLowersTheBalanceAndShowsInTheBills() throws Exception {
        SplashActivity home = openCloudCard();
        Robolectric.buildService(JDService.class, shadowOf(app).getNextStartedService()).create();
        String cardId = home.getCreditCardNo();
        recharge(cardId, "1000");

        HceService hce = Robolectric.buildService(HceService.class).create().get();
        assertEquals("9000", HexUtils.byte2hexString(hce.processCommandApdu(apdu("00A4000002ADF1"), null)));
        hce.processCommandApdu(apdu("805001020B01000000C811223344556610"), null);
        assertTrue(HexUtils.byte2hexString(hce.processCommandApdu(
                apdu("805401000F00000001202401010830150102030408"), null)).endsWith("9000"));
        hce.onDeactivated(HceService.DEACTIVATION_LINK_LOSS);
        waitFor(() -> text(home, R.id.beizhu).equals(cardId + " ¥ 8.00"));
        assertTrue(text(home, R.id.tv_lasttrans).startsWith("最近乘车"));
        assertEquals(800, sdk.balance(metrol.customerId(PHONE)));

        BillActivity bills = start(BillActivity.class, new Intent().putExtra("cardtype", 6).putExtra("cardno", cardId));
        ListView list = ((com.emilsjolander.components.stickylistheaders.StickyListHeadersListView)
                bills.findViewById(R.id.lv_bill)).getWrappedList();
        waitFor(() -> bills.bills.size() == 2);
        assertEquals("0600", bills.bills.get(0).getTRADE_TYPE());

        // pull the list down: it reloads and shows a new recharge
        recharge(cardId, "500");
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 600, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 600, 0));
        waitFor(() -> bills.bills.size() == 3);

        shadowOf(list).performItemClick(1);
        BillDetailActivity detail = next(bills, BillDetailActivity.class);
        assertEquals("消费", text(detail, R.id.tv_transtype));
        assertEquals("2.00", text(detail, R.id.tv_transamount));
    }

    @Test
    public void qrBillsLoadTheNextPageWhenTheListStopsAtItsEnd() throws Exception {
        SplashActivity home = register();
        metrol.openQrAccount(PHONE, "62000000000000000001");
        for (int day = 1; day <= 21; day++) {
            metrol.addQrTransfer(PHONE, "1.00", "90", String.format("202401%02d083015", day));
        }
        home.queryCards();
        waitFor(() -> !home.getQrAccNo().isEmpty());
        BillActivity bills = start(BillActivity.class, new Intent().putExtra("cardtype", 5).putExtra("cardno", ""));
        waitFor(() -> bills.bills.size() == 20);
        ListView list = ((com.emilsjolander.components.stickylistheaders.StickyListHeadersListView)
                bills.findViewById(R.id.lv_bill)).getWrappedList();
        list.setSelection(19);
        later(100);
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 100, 200, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 200, 0));
        waitFor(() -> bills.bills.size() == 21);
        assertEquals("20240121083015", bills.bills.get(20).getTRADE_DATETIME());
    }

    @Test
    public void theCardKeeperStartsItsWatchdogWhichRestartsTheKeeper() throws Exception {
        register();
        Robolectric.buildService(JDService.class, shadowOf(app).getNextStartedService()).create();
        app.sendBroadcast(new Intent("com.synenor.service").putExtra("actiontype", 1));
        later(0);
        Intent watchdog = shadowOf(app).getNextStartedService();
        assertEquals(ProcessService.class.getName(), watchdog.getComponent().getClassName());
        Robolectric.buildService(ProcessService.class, watchdog).create().startCommand(0, 1);
        assertEquals(JDService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
