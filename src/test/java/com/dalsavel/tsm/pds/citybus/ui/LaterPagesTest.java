package com.dalsavel.tsm.pds.citybus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsavel.tsm.pds.citybus.R;
import com.dalsavel.tsm.pds.citybus.ui.fragment.ReaderCardFragment;
import com.dalsavel.tsm.pds.citybus.ui.fragment.StuctCardFragment;
import com.dalsavel.tsm.pds.citybus.utils.RequestUtils;
import com.dalsavel.tsm.pds.citybus.wxapi.WXEntryActivity;
import com.dalsavel.tsm.pds.dev.AppTestRunner;
import raltenex.yc.com.pingdingshanui.activity.PutCardRechargeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Password reset, personal info, trade detail and invoice, make-up recharge and the plain pages. */
@RunWith(AppTestRunner.class)
public class LaterPagesTest extends LaterScreensSupport {

    @Test
    public void passwordIsResetWithTheSmsCodeAndToken() throws Exception {
        server.account(PHONE).token = "tok5";
        cache.cacheString("mResp_Token", "tok5");
        DealPwActivity deal = start(DealPwActivity.class);
        type(deal, R.id.edt_for_phone, PHONE);
        click(deal, R.id.btn_for_sms);
        untilToast("验证码已发送");
        type(deal, R.id.edt_for_sms, server.smsCode(PHONE, "2"));
        type(deal, R.id.edt_for_resetpw, "new456");
        click(deal, R.id.btn_for_okreset);
        until(deal::isFinishing);
        next(MainActivity.class);
        assertEquals(RequestUtils.md5Digest("new456"), server.account(PHONE).pwdMd5);
    }

    @Test
    public void personalInfoSavesOnlyWhenFilledAndLeadsToThePhoneChange() {
        PersonalInfoActivity info = start(PersonalInfoActivity.class);
        assertFalse(info.findViewById(R.id.btn_save).isEnabled());
        type(info, R.id.edt_nicheng, "li");
        type(info, R.id.edt_idcard, CardServiceTest.ID);
        type(info, R.id.edt_phonenum, PHONE);
        assertTrue(info.findViewById(R.id.btn_save).isEnabled());
        click(info, R.id.phone_back);

        ChangePhoneNumActivity phone = start(ChangePhoneNumActivity.class, next(ChangePhoneNumActivity.class));
        type(phone, R.id.edt_newnum, "13900000003");
        type(phone, R.id.edt_sms, "1234");
        click(phone, R.id.btn_confirm);
        assertEquals("手机号码修改成功！", toastDialogTitle());
        afterSeconds(3);
        next(MainActivity.class);
    }

    @Test
    public void rechargeDetailOffersTheInvoiceWhichConfirmsOnce() {
        Intent detail = new Intent().putExtra("Type", "02").putExtra("amount", "1500")
                .putExtra("cardno", "3100000000000001").putExtra("balance", "35.00").putExtra("time", "2024-01-02 10:00");
        TradeDetailsActivity trade = start(TradeDetailsActivity.class, detail);
        assertEquals("15.00", ((TextView) trade.findViewById(R.id.tv_amount)).getText().toString());
        assertEquals("卡片充值", ((TextView) trade.findViewById(R.id.tv_consumetype)).getText().toString());
        click(trade, R.id.btn_billmail);

        SendMailActivity mail = start(SendMailActivity.class, next(SendMailActivity.class));
        click(mail, R.id.btn_submit);
        assertEquals("申请成功", toastDialogTitle());
        afterSeconds(3);
        next(MainActivity.class);
    }

    @Test
    public void makeUpRechargeLocksTheCardAndLeadsToTheInvoice() {
        ActualActivity actual = start(ActualActivity.class);
        assertEquals("补登充值", ((TextView) actual.findViewById(R.id.title)).getText().toString());
        ((CheckBox) actual.findViewById(R.id.cb_textState)).setChecked(true);
        assertFalse(actual.findViewById(R.id.et_cardRecharge).isEnabled());
        click(actual, R.id.bt_next_step);

        RechargeActualActivity done = start(RechargeActualActivity.class, next(RechargeActualActivity.class));
        click(done, R.id.bt_invoice);
        next(SendMailActivity.class);
    }

    @Test
    public void cardPagesAndFailurePageAnswerTheirButtons() {
        RechargeOneActivity recharge = start(RechargeOneActivity.class);
        click(recharge, R.id.rl_actual_skip);
        assertEquals("此功能正在加紧开发中...", ShadowToast.getTextOfLatestToast());
        click(recharge, R.id.rl_nfc_skip);
        next(PutCardRechargeActivity.class);

        RechargeFailActivity fail = start(RechargeFailActivity.class,
                new Intent().putExtra("charge_balance", "5.00").putExtra("fail_msg", "写卡失败"));
        assertEquals("充值卡号 : 获取卡号失败", ((TextView) fail.findViewById(R.id.tv_recharge_num)).getText().toString());
        click(fail, R.id.bt_calloff);
        next(MainActivity.class);

        CardStuManageActivity student = start(CardStuManageActivity.class);
        click(student, R.id.bt_commit);
        assertEquals("办卡成功", toastDialogTitle());
        click(student, R.id.iv_back);
        assertTrue(student.isFinishing());
    }

    @Test
    public void plainPagesComeUp() {
        assertEquals("业务详情", title(start(RecruitActivity.class)));
        assertEquals("业务详情", title(start(DriversActivity.class)));
        assertEquals("平顶山公交网", title(start(News1Activity.class)));
        News2Activity news = start(News2Activity.class, new Intent().putExtra("tag", 7));
        assertEquals("我市各县（市、区）运管部门 开展跨区域异地互查",
                ((TextView) news.findViewById(R.id.tv_title)).getText().toString());
        WeChatMartActivity mart = start(WeChatMartActivity.class);
        assertTrue(shadowOf((WebView) mart.findViewById(R.id.webview_mart)).getLastLoadedUrl().contains("mart.example"));
        WebESPActivity esp = start(WebESPActivity.class);
        esp.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        esp.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(esp.isFinishing());
        SystemNoticeActivity notice = start(SystemNoticeActivity.class);
        click(notice, R.id.btn_back);
        assertTrue(notice.isFinishing());
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
    }

    @Test
    public void cardHintPagesAnimate() {
        DevelopingActivity host = start(DevelopingActivity.class);
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new ReaderCardFragment())
                .add(android.R.id.content, new StuctCardFragment()).commitNow();
        assertTrue(host.findViewById(R.id.img_cardreader).getAnimation() != null);
        assertTrue(((AnimationDrawable) ((ImageView) host.findViewById(R.id.img_above1)).getDrawable()).isRunning());
    }

    private static String title(CldBaseActivity activity) {
        return ((TextView) activity.findViewById(R.id.title)).getText().toString();
    }

    private static void afterSeconds(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
