package com.synenor.metrolpay.pci.metrol.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dalsavel.tsm.pds.dev.AppTestRunner;
import com.synenor.metrolpay.MetrolScreens;
import com.synenor.metrolpay.R;
import com.synenor.metrolpay.pci.metrol.Utils.DateUtil;
import com.tordano.metrol.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Log-in, feedback, QR-code arrears at the cashier, Alipay withhold upgrade. */
@RunWith(AppTestRunner.class)
public class MoreScreensTest extends MetrolScreens {

    @Test
    public void loginWithPhoneAndSmsCodeOpensTheHome() throws Exception {
        register().setLoggedIn(false);
        LoginActivity login = start(LoginActivity.class, new Intent());
        EditText account = login.findViewById(R.id.et_account);
        account.requestFocus();
        account.setText(PHONE);
        login.findViewById(R.id.et_validateCode).requestFocus();
        waitFor(() -> metrol.smsCode(PHONE) != null);
        ((EditText) login.findViewById(R.id.et_validateCode)).setText(metrol.smsCode(PHONE));
        click(login, "登录");
        next(login, SplashActivity.class);
        assertEquals(metrol.customerId(PHONE), login.getCustomerId());
    }

    @Test
    public void anAccountTooShortForAPhoneIsRefusedAtLogIn() throws Exception {
        LoginActivity login = start(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.et_account)).setText("1391");
        click(login, "登录");
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackIsSubmittedWithTypeDateAndText() throws Exception {
        register();
        FeedbackActivity feedback = start(FeedbackActivity.class, new Intent());
        waitFor(() -> feedback.typeOptions.size() == 3);
        feedback.findViewById(R.id.tv_option).performClick();
        Dialog picker = latestDialog();
        assertEquals("问题类型", text(picker, R.id.tv_finish));
        picker.findViewById(R.id.tv_add).performClick();
        assertEquals("充值问题", text(feedback, R.id.tv_option));
        ((EditText) feedback.findViewById(R.id.et_detail)).setText("刷卡失败");
        assertEquals("4/100", text(feedback, R.id.tv_number));
        // no card-SDK log of the day to upload first
        new File(Environment.getExternalStorageDirectory(),
                "gz/sys/" + DateUtil.getCurrDate("yyyyMMdd") + ".init.cache.sys").delete();
        click(feedback, "提交");
        next(feedback, FeedbackResultActivity.class);
        assertEquals("01", metrol.feedback().get(0).getString("questionType"));
        assertEquals("刷卡失败", metrol.feedback().get(0).getString("questionDes"));
    }

    @Test
    public void qrCodeArrearsArePaidAtTheCashier() throws Exception {
        SplashActivity home = register();
        metrol.openQrAccount(PHONE, "62000000000000000001");
        metrol.addQrTransfer(PHONE, "1.00", "99", "20240101083015");
        metrol.addQrTransfer(PHONE, "2.50", "99", "20240102083015");
        metrol.addQrTransfer(PHONE, "2.00", "90", "20240103083015");
        home.queryCards();
        waitFor(() -> !home.getQrAccNo().isEmpty());
        ArrearageActivity arrears = start(ArrearageActivity.class, new Intent());
        waitFor(() -> text(arrears, R.id.tv_count).equals("2 次"));
        assertEquals("3.50 元", text(arrears, R.id.tv_totalAmt));
        arrears.findViewById(R.id.btn_pay).performClick();
        CreditLicenceActivity cashier = next(arrears, CreditLicenceActivity.class);
        assertEquals("收银台", text(cashier, R.id.tv_title));
        String url = shadowOf((WebView) cashier.findViewById(R.id.wv_lincence)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://cardservice.example/app/wap/pay.html?accountNo=62000000000000000001"));
        assertTrue(url, url.contains("&txnAmt=350&"));

        // the cashier page, once paid, asks the app to query its order
        String orderId = Uri.parse(url).getQueryParameter("orderId");
        metrol.setPaid(orderId);
        Object page = shadowOf((WebView) cashier.findViewById(R.id.wv_lincence)).getJavascriptInterface("android");
        page.getClass().getMethod("goQuery").invoke(page);
        QrOrderQueryActivity query = next(cashier, QrOrderQueryActivity.class);
        waitFor(() -> text(query, R.id.tv_result).equals("补缴成功"));
    }

    @Test
    public void qrCodeOpensAfterTheAlipayWithholdAgreementIsSigned() throws Exception {
        register();
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        shadowOf(app.getPackageManager()).installPackage(alipay);
        QrCodeActivity qr = start(QrCodeActivity.class, new Intent());
        qr.findViewById(R.id.btn_confirm).performClick();
        ActiveQRCodeActivity active = next(qr, ActiveQRCodeActivity.class);
        ((CheckBox) active.findViewById(R.id.cb_xieyi)).setChecked(true);
        active.activeQr(null);
        waitFor(active::isFinishing);
        assertTrue(shadowOf(active).getNextStartedActivity().getDataString()
                .endsWith("sign_params=withhold_sign_" + metrol.customerId(PHONE)));

        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse("pingdingshan://active_qrcode_activity_page?status=NORMAL"));
        assertEquals(ActiveQRCodeActivity.class.getName(),
                app.getPackageManager().resolveActivity(back, 0).activityInfo.name);
        start(ActiveQRCodeActivity.class, back);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("开通云码失败,请重新开通!", text(latestDialog(), R.id.tv_error));

        metrol.setWithholdSigned(PHONE);
        ActiveQRCodeActivity signed = start(ActiveQRCodeActivity.class, back);
        waitFor(() -> text(latestDialog(), R.id.tv_error).equals("开通云码成功!"));
        latestDialog().findViewById(R.id.btn_confirm).performClick();
        QrCodeActivity opened = next(signed, QrCodeActivity.class);
        assertTrue(text(opened, R.id.tv_result).startsWith("云码账户：6200"));
    }

    @Test
    public void withholdUpgradeGoesToAlipayAndItsReturnLinkShowsTheResult() throws Exception {
        register();
        UpdateWithholdActivity upgrade = start(UpdateWithholdActivity.class, new Intent());
        click(upgrade, "立即升级");
        waitFor(upgrade::isFinishing);
        Intent alipay = shadowOf(upgrade).getNextStartedActivity();
        assertTrue(alipay.getDataString().startsWith("alipays://platformapi/startapp?appId=60000157"));
        assertTrue(alipay.getDataString().endsWith("sign_params=withhold_sign_" + metrol.customerId(PHONE)));

        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse("pingdingshan://card_detail_activity_page?status=NORMAL"));
        assertEquals(CardDetailActivity.class.getName(),
                app.getPackageManager().resolveActivity(back, 0).activityInfo.name);
        CardDetailActivity card = start(CardDetailActivity.class, back.putExtra("cardno", "3100000000000001"));
        assertEquals("升级成功!", text(latestDialog(), R.id.tv_error));
        assertTrue(card.isWithholdSigned());
    }
}
