package com.synenor.metrolpay.pci.metrol.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dalsavel.tsm.pds.dev.AppTestRunner;
import com.synenor.metrolpay.MetrolScreens;
import com.synenor.metrolpay.R;
import com.tordano.metrol.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The card page and, from its "more" menu, pausing the cloud card. */
@RunWith(AppTestRunner.class)
public class CardDetailTest extends MetrolScreens {

    private CardDetailActivity cardPage(SplashActivity home) throws Exception {
        CardDetailActivity card = start(CardDetailActivity.class,
                new Intent().putExtra("cardtype", 6).putExtra("cardno", home.getCreditCardNo()));
        waitFor(() -> text(card, R.id.tv_balance).equals("¥ 0.00 元"));
        return card;
    }

    @Test
    public void cardPageShowsTheBalanceOpensBillsAndLogsOut() throws Exception {
        SplashActivity home = openCloudCard();
        CardDetailActivity card = cardPage(home);
        card.findViewById(R.id.bill).performClick();
        Intent bills = shadowOf(card).getNextStartedActivity();
        assertEquals(BillActivity.class.getName(), bills.getComponent().getClassName());
        assertEquals(home.getCreditCardNo(), bills.getStringExtra("cardno"));

        click(card, "退出登录");
        latestDialog().findViewById(R.id.btn_confirm).performClick();
        assertFalse(card.isLoggedIn());
        assertEquals(LoginActivity.class.getName(), shadowOf(card).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pausingTheCardLocksItAndAsksForTheRefund() throws Exception {
        SplashActivity home = openCloudCard();
        CardDetailActivity card = cardPage(home);
        click(card, "更多");
        card.morePopupWindow.getContentView().findViewById(R.id.stop_serve).performClick();
        StopServeActivity stop = next(card, StopServeActivity.class);
        stop.findViewById(R.id.btn).performClick();
        waitFor(() -> text(stop, R.id.tvStopState).equals("申请已提交，审核中..."));
        assertTrue(metrol.busCardLocked(PHONE));
        assertEquals("0.00", metrol.refunds(PHONE).get(0).getString("transferAmount"));
        assertEquals(1, stop.getCardStatus());

        home.refreshCardUi();
        assertEquals(R.drawable.card_close,
                shadowOf(((android.widget.ImageView) home.findViewById(R.id.imageView1)).getDrawable()).getCreatedFromResId());

        // returning a card (card type 3) shows the state of its refund
        CardDetailActivity returned = start(CardDetailActivity.class, new Intent().putExtra("cardtype", 3));
        returned.findViewById(R.id.delete).performClick();
        latestDialog().findViewById(R.id.btn_confirm).performClick();
        RefundStatusActivity refund = next(returned, RefundStatusActivity.class);
        assertEquals("¥ 0.00 元", text(refund, R.id.tv_balance));
        String cardNo = home.getCreditCardNo();
        assertEquals("银联卡(**** " + cardNo.substring(cardNo.length() - 4) + ")", text(refund, R.id.bankNoTv));
    }

    @Test
    public void pausingTheQrCodeLocksItAndResumingUnlocksIt() throws Exception {
        SplashActivity home = register();
        metrol.openQrAccount(PHONE, "62000000000000000001");
        home.queryCards();
        waitFor(() -> !home.getQrAccNo().isEmpty());
        StopServeActivity stop = start(StopServeActivity.class, new Intent().putExtra("accountType", 1));
        stop.findViewById(R.id.btn).performClick();
        waitFor(() -> text(stop, R.id.tvStopState).equals("服务已暂停"));
        assertTrue(metrol.qrCodeLocked(PHONE));

        click(stop, "恢复使用");
        waitFor(stop::isFinishing);
        assertFalse(metrol.qrCodeLocked(PHONE));
    }
}
