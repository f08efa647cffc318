package com.dalsavel.tsm.pds.citybus.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import com.dalsavel.tsm.pds.citybus.frame.BasePresenter;
import com.dalsavel.tsm.pds.citybus.frame.IView;
import com.dalsavel.tsm.pds.citybus.frame.PresenterManager;
import com.dalsavel.tsm.pds.citybus.stub.CitybusServer;
import com.dalsavel.tsm.pds.citybus.struct.AdvertInfosBean;
import com.dalsavel.tsm.pds.citybus.struct.ListNewsBean;
import com.dalsavel.tsm.pds.citybus.struct.PicInfosBean;
import com.dalsavel.tsm.pds.citybus.struct.ServiceRecordlistBean;
import com.dalsavel.tsm.pds.citybus.ui.CardRecord;
import com.dalsavel.tsm.pds.citybus.ui.ChargeRecoed;
import com.dalsavel.tsm.pds.citybus.ui.RefundRecord;
import com.dalsavel.tsm.pds.citybus.utils.RequestUtils;
import com.dalsavel.tsm.pds.citybus.utils.SharedCache;
import com.dalsavel.tsm.pds.dev.AppTestRunner;
import com.dalsavel.tsm.pds.stub.StubServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The citybus request path: presenter → syncnetwork → stand-in server → SyncUnpackImpl →
 * presenter → IView, one test per request family.
 */
@RunWith(AppTestRunner.class)
public class PresenterRequestTest {

    private static final String PHONE = "13900000001";

    private StubServer stub;
    private CitybusServer server;
    private SharedCache cache;
    private final List<Bundle> replies = new ArrayList<>();
    private final IView view = msg -> replies.add(msg.getData());

    @Before
    public void setUp() throws Exception {
        stub = StubServer.start();
        server = CitybusServer.routeOn(stub);
        server.addAccount(PHONE, "li", "pw1234").balance = 5000;
        PresenterManager.initPresenterManager(RuntimeEnvironment.getApplication());
        cache = SharedCache.getInstance(RuntimeEnvironment.getApplication());
        cache.clearAll();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    @Test
    public void logInWithRightAndWrongPasswordThenAutoLogin() {
        BasePresenter login = presenter(LoginActivityPresenter.class);
        Bundle wrong = ask(login, "1001", "1001", "loginUser", PHONE, "loginPwd", "bad000");
        assertEquals("2", wrong.getString("respStatus"));
        assertEquals("密码错误", wrong.getString("respMsg"));
        assertNull(cache.getCacheString("usernamekey"));

        assertEquals("0", ask(login, "1001", "1001", "loginUser", PHONE, "loginPwd", "pw1234").getString("respStatus"));
        assertEquals(PHONE, cache.getCacheString("usernamekey"));
        assertEquals(RequestUtils.md5Digest("pw1234"), cache.getCacheString("passwordkey"));
        assertEquals(server.account(PHONE).token, cache.getCacheString("mResp_Token"));
        assertEquals("li", cache.getCacheString("nicknamekey"));

        assertEquals("0", ask(login, "autologin", "autologin").getString("respStatus"));
    }

    @Test
    public void registerWithTheSmsCodeIssued() {
        String phone = "13900000002";
        BasePresenter register = presenter(RegisterMainActivityPresenter.class);
        register.sendMsgPresenter(msg(register, "mRegister_UserInfo", "mobileNo", phone));
        assertEquals("0", ask(register, "1003", "1003").getString("respStatus"));
        String code = server.smsCode(phone, "0");

        register.sendMsgPresenter(msg(register, "mRegister_Account", "mobileNo", phone, "vertifyCode", "000000x",
                "loginPwd", "abc123"));
        assertEquals("4", ask(register, "1002", "1002").getString("respStatus"));

        register.sendMsgPresenter(msg(register, "mRegister_Account", "mobileNo", phone, "vertifyCode", code,
                "loginPwd", "abc123"));
        Bundle ok = ask(register, "1002", "1002");
        assertEquals("0", ok.getString("respStatus"));
        assertEquals(server.account(phone).token, ok.getString("token"));
        assertEquals(RequestUtils.md5Digest("abc123"), server.account(phone).pwdMd5);
        // the number is taken now
        assertEquals("3", ask(register, "1003", "1003").getString("respStatus"));
    }

    @Test
    public void resetForgottenPasswordWithSmsCode() {
        BasePresenter forget = presenter(ForgetPwActivityPresenter.class);
        forget.sendMsgPresenter(msg(forget, "mForgetPw_ForgetPwInfo", "mEdt_PhoneNum", "13911111111"));
        Bundle unknown = ask(forget, "1003", "1003");
        assertEquals("1", unknown.getString("respStatus"));
        assertEquals("用户不存在", unknown.getString("respMsg"));

        forget.sendMsgPresenter(msg(forget, "mForgetPw_ForgetPwInfo", "mEdt_PhoneNum", PHONE));
        assertEquals("0", ask(forget, "1003", "1003").getString("respStatus"));
        forget.sendMsgPresenter(msg(forget, "mForgetPw_ResetPwInfo", "vertifyCode", server.smsCode(PHONE, "1"),
                "newLoginPwd", "new999"));
        assertEquals("0", ask(forget, "1004", "1004").getString("respStatus"));

        BasePresenter login = presenter(LoginActivityPresenter.class);
        assertEquals("0", ask(login, "1001", "1001", "loginUser", PHONE, "loginPwd", "new999").getString("respStatus"));
    }

    @Test
    public void changePasswordNeedsTheOldOne() {
        logIn();
        BasePresenter mine = presenter(MineLoginPWPresenter.class);
        assertEquals("2", ask(mine, "1023", "1023", "oldLoginPwd", "wrong1", "newLoginPwd", "next88")
                .getString("respStatus"));
        assertEquals("0", ask(mine, "1023", "1023", "oldLoginPwd", "pw1234", "newLoginPwd", "next88")
                .getString("respStatus"));
        assertEquals(RequestUtils.md5Digest("next88"), server.account(PHONE).pwdMd5);
    }

    @Test
    public void feedbackThenLogOut() {
        logIn();
        BasePresenter feedback = presenter(FeedBackPresenter.class);
        assertEquals("0", ask(feedback, "1024", "1024", "feedbackContent", "车太少", "mobileNo", "13922222222")
                .getString("respStatus"));
        assertEquals("[13922222222: 车太少]", server.feedback.toString());

        assertEquals("0", ask(presenter(LoginOutPresenter.class), "1025", "1025").getString("respStatus"));
        assertNull(server.account(PHONE).token);
        assertEquals("10", ask(feedback, "1024", "1024", "feedbackContent", "再次", "mobileNo", PHONE)
                .getString("respStatus"));
    }

    @Test
    public void balanceIsCachedOnly() {
        logIn();
        server.account(PHONE).balance = 1234;
        BasePresenter login = presenter(LoginActivityPresenter.class);
        replies.clear();
        login.sendSyncMsgPresenter(msg(login, "1028"));
        until(() -> "1234".equals(cache.getCacheString("mResp_Balance")));
        assertTrue(replies.isEmpty());
    }

    @Test
    public void newsArePagedWithNumericPagingFields() {
        Bundle page = ask(presenter(LoginActivityPresenter.class), "1034", "1034", "pageNum", 3);
        assertEquals("true", page.getString("respStatus"));
        assertEquals(3, Integer.parseInt(page.getString("pageNo")));
        assertEquals(12, Integer.parseInt(page.getString("totalCount")));
        assertEquals(11, Integer.parseInt(page.getString("startItemIndex")));
        assertEquals(12, Integer.parseInt(page.getString("endItemIndex")));
        ArrayList<ListNewsBean> list = page.getParcelableArrayList("list");
        assertEquals(2, list.size());
        assertEquals("公交新闻 11", list.get(0).title);
    }

    @Test
    public void bannersAndAdverts() {
        BasePresenter login = presenter(LoginActivityPresenter.class);
        Bundle home = ask(login, "advancelogin", "advancelogin");
        assertEquals("true", home.getString("respStatus"));
        ArrayList<PicInfosBean> banners = home.getParcelableArrayList("list");
        assertEquals(3, banners.size());
        assertTrue(banners.get(0).pic_link.endsWith("banner0_1.jpg"));

        Bundle life = ask(login, "1035", "1035");
        assertEquals("true", life.getString("reqCode"));
        assertEquals(2, life.<AdvertInfosBean>getParcelableArrayList("list").size());

        Bundle middle = ask(login, "1036", "1036");
        assertEquals("true", middle.getString("respStatus"));
        assertEquals(2, middle.<AdvertInfosBean>getParcelableArrayList("list").size());

        ArrayList<AdvertInfosBean> splash = ask(login, "1032", "1032").getParcelableArrayList("list");
        assertEquals(1, splash.size());
        assertTrue(splash.get(0).url.contains("/advert/before/"));
    }

    @Test
    public void citySettingsAreCachedAndAppInfoAnswered() {
        server.citySetting(0, 1);
        BasePresenter login = presenter(LoginActivityPresenter.class);
        assertEquals("true", ask(login, "1037", "1037").getString("success"));
        assertEquals("true", cache.getCacheString("success"));
        assertEquals(0, cache.getCacheInt("Life360Setting"));
        assertEquals(1, cache.getCacheInt("LoadPageImg"));

        assertEquals("0375-0000000", ask(login, "1030", "1030").getString("servicePhone"));
    }

    @Test
    public void cardServiceApplyReplaceReportLossAndRecords() {
        cache.cacheString("mResp_PhoneNumber", PHONE);
        BasePresenter local = presenter(LocalServicePresenter.class);
        Bundle apply = ask(local, "2001", "2001", "pName", "李四", "pNo", "41040219900101123X", "pAddress", "新华区",
                "pMobile", PHONE, "pic1", "AAAA", "pic2", "BBBB");
        assertEquals("0", apply.getString("respStatus"));
        assertFalse(apply.getString("serial").isEmpty());
        assertEquals("8", ask(local, "2002", "2002", "idNumber", "410402199001011111").getString("respStatus"));
        assertEquals("0", ask(local, "2002", "2002", "idNumber", "41040219900101123X").getString("respStatus"));

        assertEquals("0", ask(local, "1003", "1003", "mobileNo", PHONE).getString("respStatus"));
        assertEquals("0", ask(local, "2003", "2003", "idNumber", "41040219900101123X", "tel", PHONE,
                "authCode", server.smsCode(PHONE, "5")).getString("respStatus"));

        ArrayList<ServiceRecordlistBean> made = ask(local, "2005", "2005").getParcelableArrayList("serviceRecordlist");
        assertEquals(2, made.size());
        assertEquals("李四", made.get(1).pName);
        ArrayList<ServiceRecordlistBean> lost = ask(local, "2006", "2006").getParcelableArrayList("serviceRecordlist");
        assertEquals(1, lost.size());
        assertEquals("3", lost.get(0).serviceType);
    }

    @Test
    public void refundChargeAndBoundCardRecordLists() {
        server.addCharge(PHONE, "3100000000000009", 2000, true);
        server.addCharge(PHONE, "3100000000000009", 500, false);
        logIn();

        BasePresenter refunds = presenter(RefundsActivityPresenter.class);
        Bundle tk = ask(refunds, "1007", "1007", "pageNum", 1);
        assertEquals("1", tk.getString("totalNum"));
        RefundRecord refund = tk.<RefundRecord>getParcelableArrayList("tkList").get(0);
        assertEquals("1", refund.mItem_RefundState);
        assertEquals("500", refund.mItem_RefundBalance);
        assertEquals("0", ask(refunds, "1026", "1026", "balance", "500", "serilNum", refund.mItem_OrderNumber,
                "mPayOrder", refund.payOrder).getString("respStatus"));
        assertEquals("2", ask(refunds, "1007", "1007", "pageNum", 1).<RefundRecord>getParcelableArrayList("tkList")
                .get(0).mItem_RefundState);

        Bundle charges = ask(presenter(ChargeRecordQueryPresenter.class), "1007", "1007", "pageNum", 1);
        assertEquals("2", charges.getString("totalNum"));
        ArrayList<ChargeRecoed> chargeList = charges.getParcelableArrayList("tkList");
        assertEquals("交易成功", chargeList.get(0).chargeResult);
        assertEquals("交易失败", chargeList.get(1).chargeResult);

        Bundle card = ask(presenter(BindCardPresenter.class), "2008", "2008", "cardNum", "3100000000000009", "pageNum", 1);
        assertEquals("1", card.getString("totalNum"));
        CardRecord trade = card.<CardRecord>getParcelableArrayList("cardRecordList").get(0);
        assertEquals("2000", trade.count);
        assertEquals(14, trade.time.length());
    }

    @Test
    public void serverAwayGivesNetworkExceptionMessage() {
        stub.stop();
        Bundle away = ask(presenter(LoginActivityPresenter.class), "1001", BasePresenter.NETWORK_EXCEPTION,
                "loginUser", PHONE, "loginPwd", "pw1234");
        assertEquals("1001", away.getString("requestid"));
        until(() -> BasePresenter.RESULT_ERROR.equals(ShadowToast.getTextOfLatestToast()));
    }

    // ---- helpers ----

    private void logIn() {
        assertEquals("0", ask(presenter(LoginActivityPresenter.class), "1001", "1001", "loginUser", PHONE,
                "loginPwd", "pw1234").getString("respStatus"));
    }

    private BasePresenter presenter(Class<? extends BasePresenter> type) {
        return PresenterManager.getPresenter(view, type);
    }

    /** A "ui to presenter" message with String and int extras. */
    private static Message msg(BasePresenter presenter, String code, Object... extras) {
        Message msg = presenter.getSendMessage(BasePresenter.UI_MSG_ID, code);
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Integer) {
                msg.getData().putInt((String) extras[i], (Integer) extras[i + 1]);
            } else {
                msg.getData().putString((String) extras[i], (String) extras[i + 1]);
            }
        }
        return msg;
    }

    /** Sends the message on the presenter's thread and waits for the view's message {@code reply}. */
    private Bundle ask(BasePresenter presenter, String code, String reply, Object... extras) {
        replies.clear();
        presenter.sendSyncMsgPresenter(msg(presenter, code, extras));
        Bundle[] found = new Bundle[1];
        until(() -> {
            for (Bundle b : replies) {
                if (reply.equals(b.getString(BasePresenter.PRESENT_MSG_ID))) {
                    found[0] = b;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static void until(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out");
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
