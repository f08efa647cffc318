package com.tordano.metrol.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dalsavel.tsm.pds.dev.AppTestRunner;
import com.synenor.metrolpay.MetrolScreens;
import com.synenor.metrolpay.R;
import com.synenor.metrolpay.pci.metrol.activity.BankCardListActivity;
import com.synenor.metrolpay.pci.metrol.activity.CardDetailActivity;
import com.synenor.metrolpay.pci.metrol.activity.QrCodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class SplashActivityTest extends MetrolScreens {

    @Test
    public void firstOpenRegistersThePhoneAndShowsTheOpenedCardWithItsBalance() throws Exception {
        SplashActivity home = openCloudCard();
        String customerId = metrol.customerId(PHONE);
        assertNotNull(customerId);
        assertEquals(customerId, home.getCustomerId());
        String cardId = home.getCreditCardNo();
        assertEquals(cardId + " ¥ 0.00", text(home, R.id.beizhu));

        home.findViewById(R.id.imageView1).performClick();
        Intent card = shadowOf(home).getNextStartedActivity();
        assertEquals(CardDetailActivity.class.getName(), card.getComponent().getClassName());
        assertEquals(cardId, card.getStringExtra("cardno"));
        home.findViewById(R.id.erweima).performClick();
        assertEquals(QrCodeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.iv_bankcard).performClick();
        home.morePopup.getContentView().findViewById(R.id.bank_card).performClick();
        assertEquals(BankCardListActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
