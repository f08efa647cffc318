package com.dalsavel.tsm.pds.citybus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dalsavel.tsm.pds.citybus.R;
import com.dalsavel.tsm.pds.citybus.utils.RequestUtils;
import com.dalsavel.tsm.pds.dev.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The account screens: log in (J7), the mine tab (J5), register (J8), passwords (J9, J10), feedback (J11). */
@RunWith(AppTestRunner.class)
public class AccountTest extends UiTestSupport {

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.edt_user, PHONE);
        type(login, R.id.edt_pw, "bad000");
        click(login, R.id.btn_login);
        untilToast("密码错误");
        assertFalse(login.isFinishing());
    }

    @Test
    public void loginReturnsToTheMainScreenWhoseMineTabShowsPhoneAndBalance() throws Exception {
        logIn();
        MainActivity main = start(MainActivity.class);
        click(main, R.id.rb_mine);
        assertEquals(PHONE, ((TextView) main.findViewById(R.id.tv_username)).getText().toString());
        assertEquals("余额: 12.34 元", ((TextView) main.findViewById(R.id.tv_yue)).getText().toString());
    }

    @Test
    public void logoutAfterConfirmationOpensTheLoginScreen() throws Exception {
        logIn();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        click(main, R.id.rb_mine);
        click(main, R.id.tv_loginOut);
        Dialog confirm = ShadowDialog.getLatestDialog();
        click(confirm.findViewById(R.id.btn_confirm));
        until(main::isFinishing);
        destroy(controller);
        next(LoginActivity.class);
        assertFalse(cache.getCacheBoolean("loginStatus"));
    }

    @Test
    public void registerWithTheSmsCode() throws Exception {
        String phone = "13900000002";
        RegisterMainActivity register = start(RegisterMainActivity.class);
        type(register, R.id.edt_phone, phone);
        click(register, R.id.btn_sms);
        until(() -> server.smsCode(phone, "0") != null);
        type(register, R.id.edt_sms, server.smsCode(phone, "0"));
        type(register, R.id.edt_pw, "abc123");
        ((CheckBox) register.findViewById(R.id.checkbox)).setChecked(true);
        click(register, R.id.btn_register);
        until(register::isFinishing);
        assertNotNull(server.account(phone));
    }

    @Test
    public void registerButtonFollowsFieldsFilledAfterTheBoxIsTicked() {
        RegisterMainActivity register = start(RegisterMainActivity.class);
        ((CheckBox) register.findViewById(R.id.checkbox)).setChecked(true);
        type(register, R.id.edt_phone, "13900000003");
        type(register, R.id.edt_sms, "123456");
        type(register, R.id.edt_pw, "abc123");
        assertTrue(register.findViewById(R.id.btn_register).isEnabled());
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
        ForgetPwActivity forget = start(ForgetPwActivity.class);
        type(forget, R.id.edt_for_phone, PHONE);
        click(forget, R.id.btn_for_sms);
        until(() -> server.smsCode(PHONE, "1") != null);
        type(forget, R.id.edt_for_sms, server.smsCode(PHONE, "1"));
        type(forget, R.id.edt_for_resetpw, "new123");
        click(forget, R.id.btn_for_okreset);
        until(forget::isFinishing);
        assertEquals(RequestUtils.md5Digest("new123"), server.account(PHONE).pwdMd5);
    }

    @Test
    public void changedPasswordSendsBackToLoginAndMismatchIsRefused() throws Exception {
        logIn();
        MineLoginPassWord change = start(MineLoginPassWord.class);
        type(change, R.id.edt_oldpw, PASSWORD);
        type(change, R.id.edt_newpw, "new123");
        type(change, R.id.edt_confirmnewpw, "new124");
        click(change, R.id.btn_OK);
        untilToast("两次密码输入不一致！");

        type(change, R.id.edt_confirmnewpw, "new123");
        click(change, R.id.btn_OK);
        until(change::isFinishing);
        next(LoginActivity.class);
        assertEquals(RequestUtils.md5Digest("new123"), server.account(PHONE).pwdMd5);
    }

    @Test
    public void feedbackReachesTheServer() throws Exception {
        logIn();
        FeedBackActivity feedback = start(FeedBackActivity.class);
        click(feedback, R.id.btn_feedbackok);
        untilToast("请输入反馈内容");

        type(feedback, R.id.edt_feedback, "车太少");
        type(feedback, R.id.edt_feednum, PHONE);
        assertEquals("3/200", ((TextView) feedback.findViewById(R.id.tv_feedcount)).getText().toString());
        click(feedback, R.id.btn_feedbackok);
        until(feedback::isFinishing);
        assertTrue(server.feedback.get(0).endsWith("车太少"));
    }

    private void logIn() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.edt_user, PHONE);
        type(login, R.id.edt_pw, PASSWORD);
        click(login, R.id.btn_login);
        until(login::isFinishing);
        next(MainActivity.class);
        assertTrue(cache.getCacheBoolean("loginStatus"));
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
