package com.synenor.metrolpay.pci.metrol.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.dalsavel.tsm.pds.dev.AppTestRunner;
import com.synenor.metrolpay.MetrolScreens;
import com.synenor.metrolpay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

/** Binding a bank card with an SMS code, and the list of bound cards. */
@RunWith(AppTestRunner.class)
public class BankCardTest extends MetrolScreens {

    @Test
    public void bindingIsRefusedWithAWrongSmsCodeAndDoneWithTheRightOne() throws Exception {
        register();
        BindCardComfirmActivity form = start(BindCardComfirmActivity.class, new Intent());
        ((EditText) form.findViewById(R.id.et_name)).setText("张三");
        ((EditText) form.findViewById(R.id.et_bankno)).setText("6222020000005678");
        ((EditText) form.findViewById(R.id.et_certNum)).setText("41040219900101123x");
        ((EditText) form.findViewById(R.id.et_phonenum)).setText(PHONE);
        ((CheckBox) form.findViewById(R.id.cb_xieyi)).setChecked(true);
        click(form, "下一步");
        CheckCodeActivity check = next(form, CheckCodeActivity.class);
        waitFor(() -> metrol.smsCode(PHONE) != null);
        String code = metrol.smsCode(PHONE);

        ((EditText) check.findViewById(R.id.et_validateCode)).setText(code.equals("000000") ? "111111" : "000000");
        check.findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Collections.emptyList(), metrol.bankCards(PHONE));

        ((EditText) check.findViewById(R.id.et_validateCode)).setText(code);
        check.findViewById(R.id.btn_confirm).performClick();
        BindCardResultActivity result = next(check, BindCardResultActivity.class);
        assertEquals("绑卡成功", text(result, R.id.tv_result));
        assertEquals(Collections.singletonList("6222020000005678 main"), metrol.bankCards(PHONE));
    }

    @Test
    public void listSetsTheDefaultCardUnbindsAndAddsCards() throws Exception {
        com.tordano.metrol.activity.SplashActivity home = register();
        metrol.addBankCard(PHONE, "6222020000001234");
        metrol.addBankCard(PHONE, "6222020000005678");
        home.queryCards();
        waitFor(() -> home.getBankCards().size() == 2);
        BankCardListActivity list = start(BankCardListActivity.class, new Intent());
        ListView cards = list.findViewById(R.id.bankcard_list);
        assertEquals(2 + 1, cards.getAdapter().getCount());

        shadowOf(cards).performItemClick(1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor(() -> list.getPayWay().equals("6222020000005678"));
        assertTrue(metrol.bankCards(PHONE).contains("6222020000005678 main"));

        shadowOf(cards).performItemClick(0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        latestDialog().findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> cards.getAdapter().getCount() == 1 + 1);
        assertEquals(Arrays.asList("6222020000005678 main"), metrol.bankCards(PHONE));

        cards.getAdapter().getView(cards.getAdapter().getCount() - 1, null, cards).performClick();
        assertTrue(shadowOf(list).getNextStartedActivity().getComponent().getClassName()
                .endsWith("BindCardComfirmActivity"));
    }
}
