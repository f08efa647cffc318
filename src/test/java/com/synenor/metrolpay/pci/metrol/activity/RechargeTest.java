package com.synenor.metrolpay.pci.metrol.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.widget.GridView;

import com.alipay.sdk.app.PayTask;
import com.dalsavel.tsm.pds.dev.AppTestRunner;
import com.synenor.metrolpay.MetrolScreens;
import com.synenor.metrolpay.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** Recharge of the cloud card: amount, order, payment by bound bank card or Alipay, then the card. */
@RunWith(AppTestRunner.class)
public class RechargeTest extends MetrolScreens {

    @After
    public void unpay() {
        PayTask.setPaid(false);
    }

    /** Card page → recharge → 20 yuan → order page. */
    private VoucherOrderActivity orderTwentyYuan() throws Exception {
        String cardNo = openCloudCard().getCreditCardNo();
        metrol.addBankCard(PHONE, "6222020000001234");
        CardDetailActivity card = start(CardDetailActivity.class,
                new Intent().putExtra("cardtype", 6).putExtra("cardno", cardNo));
        waitFor(card::hasDebitCard);
        card.findViewById(R.id.voucher).performClick();
        SyneNorVoucherActivity amounts = next(card, SyneNorVoucherActivity.class);
        GridView grid = amounts.findViewById(R.id.gv_faceType);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        click(amounts, "立即充值");
        VoucherOrderActivity order = next(amounts, VoucherOrderActivity.class);
        assertEquals("20.00", text(order, R.id.tv_balance));
        return order;
    }

    @Test
    public void bankCardPaymentRechargesTheCardOnlyOnceTheOrderIsPaid() throws Exception {
        VoucherOrderActivity order = orderTwentyYuan();
        String customerId = metrol.customerId(PHONE);
        order.findViewById(R.id.btn_next).performClick();
        BindCardResultActivity result = next(order, BindCardResultActivity.class);
        for (int poll = 0; poll < 3; poll++) {
            later(4000);
        }
        assertEquals(0, sdk.balance(customerId));
        assertNotEquals("支付成功", text(result, R.id.tv_result));

        metrol.setPaid(metrol.lastOrderId());
        sdk.setPaid(true);
        later(4000);
        waitFor(() -> text(result, R.id.tv_result).equals("支付成功"));
        assertEquals(2000, sdk.balance(customerId));
    }

    @Test
    public void alipayPaymentThatIsNotPaidStaysOnTheOrder() throws Exception {
        VoucherOrderActivity order = orderTwentyYuan();
        order.findViewById(R.id.zhifubao).performClick();
        order.findViewById(R.id.btn_next).performClick();
        waitFor(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, org.robolectric.Shadows.shadowOf(order).peekNextStartedActivity());

        PayTask.setPaid(true);
        order.findViewById(R.id.btn_next).performClick();
        BindCardResultActivity result = next(order, BindCardResultActivity.class);
        metrol.setPaid(metrol.lastOrderId());
        sdk.setPaid(true);
        later(4000);
        waitFor(() -> text(result, R.id.tv_result).equals("支付成功"));
        assertEquals(2000, sdk.balance(metrol.customerId(PHONE)));
    }
}
