package com.synenor.metrolpay.pci.metrol.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.widget.GridView;

import com.alipay.sdk.app.PayTask;
import com.dalsavel.tsm.pds.dev.AppTestRunner;
import com.synenor.metrolpay.MetrolScreens;
import com.synenor.metrolpay.R;
import com.tordano.metrol.activity.SplashActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** Opening of the cloud card for a fee, its recharge: amount, order, payment by bound bank card or Alipay, then the card. */
@RunWith(AppTestRunner.class)
public class RechargeTest extends MetrolScreens {

    @After
    public void unpay() {
        PayTask.setPaid(false);
    }

    /** Card page → recharge → 20 yuan → order page. */
    private VoucherOrderActivity orderTwentyYuan(CardDetailActivity card) throws Exception {
        card.findViewById(R.id.voucher).performClick();
        SyneNorVoucherActivity amounts = next(card, SyneNorVoucherActivity.class);
        GridView grid = amounts.findViewById(R.id.gv_faceType);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        click(amounts, "立即充值");
        VoucherOrderActivity order = next(amounts, VoucherOrderActivity.class);
        assertEquals("20.00", text(order, R.id.tv_balance));
        return order;
    }

    /** The result's back button → home, once it lists the card with this balance → tap on the card → card page. */
    private CardDetailActivity cardPageFromHome(BindCardResultActivity result, String balance) throws Exception {
        later(4000);
        result.findViewById(R.id.btn_back).performClick();
        SplashActivity home = next(result, SplashActivity.class);
        waitFor(() -> home.getBalance().equals(balance));
        home.findViewById(R.id.imageView1).performClick();
        CardDetailActivity card = next(home, CardDetailActivity.class);
        assertEquals(balance, text(card, R.id.tv_balance));
        return card;
    }

    @Test
    public void cardOpenedForAFeeStaysOnTheHomeAndIsRechargedOnceTheBankCardOrderIsPaid() throws Exception {
        metrol.cardFee = "5";
        SplashActivity home = register();
        metrol.addBankCard(PHONE, "6222020000001234");
        home.queryCards();
        waitFor(home::hasDebitCard);
        acceptOpening(home);
        VoucherOrderActivity fee = next(home, VoucherOrderActivity.class);
        fee.findViewById(R.id.btn_next).performClick();
        BindCardResultActivity opened = next(fee, BindCardResultActivity.class);
        metrol.setPaid(metrol.lastOrderId());
        later(4000);
        waitFor(() -> text(opened, R.id.tv_result).equals("开卡成功"));
        CardDetailActivity card = cardPageFromHome(opened, "¥ 0.00 元");

        VoucherOrderActivity order = orderTwentyYuan(card);
        order.findViewById(R.id.btn_next).performClick();
        BindCardResultActivity result = next(order, BindCardResultActivity.class);
        for (int poll = 0; poll < 3; poll++) {
            later(4000);
        }
        assertNotEquals("支付成功", text(result, R.id.tv_result));

        metrol.setPaid(metrol.lastOrderId());
        later(4000);
        waitFor(() -> text(result, R.id.tv_result).equals("支付成功"));
        cardPageFromHome(result, "¥ 20.00 元");
    }

    @Test
    public void alipayPaymentThatIsNotPaidStaysOnTheOrder() throws Exception {
        String cardNo = openCloudCard().getCreditCardNo();
        VoucherOrderActivity order = orderTwentyYuan(start(CardDetailActivity.class,
                new Intent().putExtra("cardtype", 6).putExtra("cardno", cardNo)));
        order.findViewById(R.id.zhifubao).performClick();
        order.findViewById(R.id.btn_next).performClick();
        waitFor(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, org.robolectric.Shadows.shadowOf(order).peekNextStartedActivity());

        PayTask.setPaid(true);
        order.findViewById(R.id.btn_next).performClick();
        BindCardResultActivity result = next(order, BindCardResultActivity.class);
        metrol.setPaid(metrol.lastOrderId());
        later(4000);
        waitFor(() -> text(result, R.id.tv_result).equals("支付成功"));
        assertEquals(2000, sdk.balance(metrol.customerId(PHONE)));
    }
}
